package ks.cm.antivirus.common;

import ks.cm.antivirus.common.util.ActivityNavigator;

/**
 * Brings the app resources back to the chosen language before a screen is shown.
 */
public class CommonEnvironment {
	public static void init() {
		// Uses the stored choice, or the system language when the app follows the system.
		ActivityNavigator.resetLanguage();
	}
}
