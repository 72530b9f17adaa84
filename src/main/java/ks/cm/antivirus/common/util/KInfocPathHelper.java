package ks.cm.antivirus.common.util;

import android.content.Context;

public class KInfocPathHelper {

	/**
	 * The app's files dir, where kfmt.dat and kctrl.dat are copied.
	 */
	public static String getDataDir(Context context) {
		// Internal storage private to the app; no storage permission is needed.
		return context.getFilesDir().getAbsolutePath();
	}
}
