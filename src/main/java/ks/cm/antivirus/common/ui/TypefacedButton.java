/*
 * A plain Button with the code and XML constructors; it adds no behaviour.
 */
package ks.cm.antivirus.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TypefacedButton extends Button {

	public TypefacedButton(Context context) {
		super(context);
	}

	public TypefacedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
