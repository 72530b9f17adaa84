/*
 * A TextView with the code and XML-inflation constructors; setIconDegrees turns the whole view
 * about its pivot by the given degrees.
 */
package ks.cm.antivirus.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Shows an icon symbol as text. */
public class IconFontTextView extends TextView {

	public IconFontTextView(Context context) {
		super(context);
	}

	public IconFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIconDegrees(int degrees) {
		setRotation(degrees);
	}
}
