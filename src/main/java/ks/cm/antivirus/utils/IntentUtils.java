/*
 * Answers package questions through the application's PackageManager and builds the system
 * app-details intent. isPackageInstalled, isAvailable and isUserPackage all look the package up
 * through getInfo, which turns the not-found exception into null, so each check returns false for
 * an unknown package instead of throwing. canOpenAppDetails asks the given context's
 * PackageManager whether any activity resolves the intent from getAppDetailsIntent.
 */
package ks.cm.antivirus.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import ks.cm.antivirus.main.MobileDubaApplication;

/**
 * Package checks and the app-details screen.
 */
public class IntentUtils {

	private static ApplicationInfo getInfo(String packageName) {
		try {
			return MobileDubaApplication.getInstance().getPackageManager().getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isPackageInstalled(String packageName) {
		return getInfo(packageName) != null;
	}

	/** Installed and enabled. */
	public static boolean isAvailable(String packageName) {
		ApplicationInfo info = getInfo(packageName);
		return info != null && info.enabled;
	}

	/** Installed and not part of the system image. */
	public static boolean isUserPackage(String packageName) {
		ApplicationInfo info = getInfo(packageName);
		return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
	}

	public static Intent getAppDetailsIntent(String packageName) {
		// The data is a package: URI, for example package:com.example.app, which selects the app
		// whose details screen opens.
		return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
	}

	public static boolean canOpenAppDetails(Context context, String packageName) {
		return getAppDetailsIntent(packageName).resolveActivity(context.getPackageManager()) != null;
	}
}
