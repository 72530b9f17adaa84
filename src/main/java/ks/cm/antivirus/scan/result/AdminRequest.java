package ks.cm.antivirus.scan.result;

import android.content.ComponentName;

/**
 * A pending device-admin screen for an app about to be uninstalled.
 */
public class AdminRequest {
	public final ComponentName component;
	public final String label;
	public final int requestCode;
	/** Request code of the uninstall that follows the admin screen: the same code. */
	public final int item;

	public AdminRequest(ComponentName component, String label, int requestCode) {
		this.component = component;
		this.label = label;
		this.requestCode = requestCode;
		// item always equals requestCode, so the admin screen and the uninstall share one code.
		this.item = requestCode;
	}
}
