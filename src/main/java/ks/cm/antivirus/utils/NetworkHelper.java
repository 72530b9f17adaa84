/*
 * Checks for a connected active network through ConnectivityManager, and opens the wireless
 * settings screen through ActivityNavigator.
 */
package ks.cm.antivirus.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import ks.cm.antivirus.common.util.ActivityNavigator;

public class NetworkHelper {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network gives null, and a network that exists but is not yet connected also
		// counts as unavailable.
		return info != null && info.isConnected();
	}

	public static void openNetworkSettings(Context context) {
		ActivityNavigator.startActivity(context, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
