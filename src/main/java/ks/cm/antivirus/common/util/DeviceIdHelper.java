package ks.cm.antivirus.common.util;

import android.provider.Settings;

import ks.cm.antivirus.main.MobileDubaApplication;

public class DeviceIdHelper {

	/**
	 * The ANDROID_ID of this device (null when the system has none).
	 */
	public static String getDeviceId() {
		// Reads through the application instance, so callers need no context.
		return Settings.Secure.getString(MobileDubaApplication.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
