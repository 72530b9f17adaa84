package ks.cm.antivirus.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefacedTextView extends TextView {

	/**
	 * Code uses this constructor; layout inflation needs the one with AttributeSet.
	 */
	public TypefacedTextView(Context context) {
		super(context);
	}

	public TypefacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Applies the typeface again after a language change (the default one: no custom font ships). */
	public void refreshTypeface() {
		// The current typeface is set again as it is, since no custom font is loaded.
		setTypeface(getTypeface());
	}
}
