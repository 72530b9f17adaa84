package ks.cm.antivirus.common;

import android.app.Activity;

/**
 * Base of the screens that paint a themed background on the view named by getBackgroundViewId.
 */
public abstract class KsBaseActivity extends Activity {
	public abstract int getBackgroundViewId();

	/** The theme used here keeps the system status bar opaque. */
	protected boolean isTranslucentStatusBar() {
		// Override to return true only where the theme makes the status bar translucent.
		return false;
	}
}
