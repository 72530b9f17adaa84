package ks.cm.antivirus.common;

import ks.cm.antivirus.main.GlobalPref;

/**
 * Saves whether usage reports may be posted (read by GlobalPref.isPostUsage).
 */
public class CommonConfig {
	/**
	 * Same key as GlobalPref.isPostUsage reads; change both together.
	 */
	public static void save(Boolean postUsage) {
		GlobalPref.getInstance().putBoolean("is_post_usage", postUsage);
	}
}
