package ks.cm.antivirus.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import ks.cm.antivirus.main.MobileDubaApplication;

public class PackageVersionUtils {
	/** versionCode of this app's own package. */
	public static long getVersionCode(Context context) {
		// The int result of the overload below widens to long; 0 if the lookup fails.
		return getVersionCode(context, context.getPackageName());
	}

	/** versionCode of the given package, 0 when it is not installed. */
	public static int getVersionCode(Context context, String pkg) {
		try {
			// Any package name works; only NameNotFoundException is caught.
			return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The main process is named after the package. */
	public static String getMainProcessName() {
		return getAppPackageName();
	}

	public static String getAppPackageName() {
		return MobileDubaApplication.getInstance().getPackageName();
	}
}
