package ks.cm.antivirus.utils;

import android.os.Build;

import java.io.File;

public class DeviceUtils {

	/** MIUI runs on Xiaomi's own devices. */
	public static boolean isMiui() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** A su binary in one of the usual places. */
	public static boolean isRooted() {
		for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/"}) {
			// Only tests that the file exists; su is never run.
			if (new File(dir + "su").exists()) return true;
		}
		return false;
	}
}
