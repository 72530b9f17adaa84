package ks.cm.antivirus.scan.result;

import android.content.Context;
import android.content.pm.PackageManager;

import ks.cm.antivirus.main.GlobalPref;

/**
 * Installed / enabled state of a package, and the once-per-package instruction hint.
 */
public class AppStateChecker {

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flags 0 are enough because only presence matters; a missing package throws and gives
			// false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isAppEnabled(Context context, String packageName) {
		try {
			// A package that is not installed counts as disabled.
			return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Whether the hint was shown for this package before; the first call records it as shown. */
	public static boolean isHintShown(Context context, String packageName) {
		String key = "hint_shown_" + packageName;
		boolean shown = GlobalPref.getInstance().getBoolean(key, false);
		// Written on every call, so only the first call for a package returns false.
		GlobalPref.getInstance().putBoolean(key, true);
		return shown;
	}
}
