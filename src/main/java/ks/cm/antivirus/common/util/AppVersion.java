package ks.cm.antivirus.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.NumberFormat;

public class AppVersion {
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string, not null, when the package cannot be found.
			return "";
		}
	}

	/** The count with grouping separators, e.g. 1,234,567. */
	public static String formatCount(long count) {
		// Follows the default locale, so separators vary; for example, a German locale shows
		// 1.234.567.
		return NumberFormat.getIntegerInstance().format(count);
	}

	/** Called when an install notice has handled its app; no state on this host depends on it. */
	public static void onAppStateChanged() {
	}
}
