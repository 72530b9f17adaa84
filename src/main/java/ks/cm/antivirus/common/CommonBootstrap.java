package ks.cm.antivirus.common;

import android.content.Context;

/**
 * Launcher start-up hook: the stored language is applied again for the screens about to open.
 */
public class CommonBootstrap {
	public static void initialize(Context context) {
		// The context is unused; the language is taken from the application instance.
		CommonEnvironment.init();
	}
}
