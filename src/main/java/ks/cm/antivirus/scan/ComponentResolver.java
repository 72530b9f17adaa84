package ks.cm.antivirus.scan;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Looks up the device-admin component a package holds.
 */
public class ComponentResolver {

	/**
	 * The package's admin while it is still active, else null: after the device-admin screen a
	 * null answer means the app can be uninstalled now.
	 */
	public static ComponentName resolve(Context context, String packageName) {
		return findDeviceAdmin(context, packageName);
	}

	/** The package's active device-admin component, or null when it holds none. */
	public static ComponentName findDeviceAdmin(Context context, String packageName) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// getActiveAdmins returns null, not an empty list, when no admin is active.
		List<ComponentName> admins = dpm.getActiveAdmins();
		if (admins != null) {
			for (ComponentName admin : admins) {
				// Only the first match is returned, even when the package has several active
				// admins.
				if (admin.getPackageName().equals(packageName)) return admin;
			}
		}
		return null;
	}
}
