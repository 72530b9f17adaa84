package ks.cm.antivirus.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cmsecurity.lite.R;

/**
 * A dialog with a title, a message and up to two buttons (each shown once it is set).
 */
public class CommonDialog extends Dialog {
	private final TextView titleView;
	private final TextView messageView;

	public CommonDialog(Context context) {
		// A light dialog, so that the dark title and the message can be read.
		super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_common);
		// Views are looked up after setContentView; before it they do not exist.
		titleView = (TextView) findViewById(R.id.common_dialog_title);
		messageView = (TextView) findViewById(R.id.common_dialog_message);
	}

	@Override
	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setMessage(int resId) {
		messageView.setText(resId);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	@SuppressWarnings("deprecation")
	public void setTitleStyle(int style) {
		// Uses the Context overload because the one-argument form needs API 23.
		titleView.setTextAppearance(getContext(), style);
	}

	public void setPositiveButton(int textId, View.OnClickListener listener) {
		setButton(R.id.common_dialog_positive, textId, listener);
	}

	public void setNegativeButton(int textId, View.OnClickListener listener) {
		setButton(R.id.common_dialog_negative, textId, listener);
	}

	private void setButton(int id, int textId, View.OnClickListener listener) {
		Button button = (Button) findViewById(id);
		button.setText(textId);
		button.setOnClickListener(listener);
		// A button keeps its layout visibility until it is set, so a button that is never set does
		// not appear.
		button.setVisibility(View.VISIBLE);
	}
}
