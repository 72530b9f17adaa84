package ks.cm.antivirus.common.util;

public class SettingsChecker {

	/**
	 * Whether the vendor auto-start switch is on. Stock Android has no such switch (it is a MIUI
	 * setting with no public API), so on this host it is off.
	 */
	public static boolean isAutoStartOn() {
		// A constant, so no device ever reports the switch as on.
		return false;
	}
}
