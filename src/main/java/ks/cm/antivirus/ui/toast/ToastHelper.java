package ks.cm.antivirus.ui.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	/** Shows text as a toast, for the long duration when isLong. */
	public static void show(Context context, String text, boolean isLong) {
		// As with any Toast, this needs a thread with a Looper.
		Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
