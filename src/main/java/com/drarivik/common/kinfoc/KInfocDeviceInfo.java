/*
 * Static helpers that gather device and network facts: the app version code, the device id with or
 * without zero padding, the mobile country code from the SIM operator, and a code or text
 * describing the active network. Each one reads Android system services or DeviceIdHelper directly
 * and holds no state. Most return null, -1, false or a fallback string instead of throwing.
 */
package com.drarivik.common.kinfoc;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import ks.cm.antivirus.common.util.DeviceIdHelper;

public class KInfocDeviceInfo {
	
	public static String getAppVersionCode(Context context,Class<?> configClass) {
		String versionCode = null;
		if (context == null || configClass == null)
			return null;
		// The ComponentName only supplies the package name. The int versionCode is returned as a
		// decimal string, or null if the package lookup fails.
		ComponentName componentName = new ComponentName(context, configClass);
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(componentName.getPackageName(),0);
			versionCode = Integer.toString(packageInfo.versionCode);
		}
		catch (PackageManager.NameNotFoundException e) {
			 return null;
		}		
		return versionCode;
	}
	
	public static String getDeviceIdPadded16(Context context)
	{	
		// The context is not used. Leading zeros pad the id to 16 characters: a 14-character id
		// gets "00" in front, an id of 16 or more characters is returned unchanged, and a null id
		// gives sixteen zeros.
		String deviceIdOrg = DeviceIdHelper.getDeviceId();
		int orgLen = 0;
		if (deviceIdOrg != null )
			orgLen = deviceIdOrg.length();
		final StringBuilder sb = new StringBuilder();
		if (16 > orgLen) {
			for (int i = 0; i < 16 - orgLen; i++) {
				sb.append('0');
			}
		}
		if (deviceIdOrg != null) {
			sb.append(deviceIdOrg);
		}
		return sb.toString();
	}
	
	/**
	 * 获取设备ID，不补零
	 */
	public static String getDeviceId(Context context) {
		return buildDeviceId(context, false);
	}

	public static String getDeviceIdPadded32(Context context) {
		return buildDeviceId(context, true);
	}

	/**
	 * Applies the same left-zero padding at width 32 when paddedTo32 is set. Otherwise it returns
	 * the raw id, or an empty string when the id is null.
	 */
	public static String buildDeviceId(Context context,boolean paddedTo32) {
		String deviceIdOrg = DeviceIdHelper.getDeviceId();
		int orgLen = 0;
		if (deviceIdOrg != null)
			orgLen = deviceIdOrg.length();

		final StringBuilder sb = new StringBuilder();
		if (paddedTo32) {
			if (32 > orgLen) {
				for (int i = 0; i < 32 - orgLen; i++) {
					sb.append('0');
				}
			}
		}
		if (deviceIdOrg != null) {
			sb.append(deviceIdOrg);
		}
		return sb.toString();
	}
	
	public static String getMcc(Context context){
		if (context == null)
			return null;
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	String mccmnc = tm.getSimOperator();
    	// The SIM operator string starts with the three-digit MCC followed by the MNC. A null or
    	// shorter string gives null.
    	if (null != mccmnc && mccmnc.length() >= 3) {
    		return mccmnc.substring(0, 3);    		
    	}
		return null;
	}
	
	public static String getPlaceholder(Context context)
	{
		// Always returns an empty string, whatever the context.
		return "";
	}
	
	public static int getNetworkType(Context context) {
		// Result codes: -1 for a null context; 20 for Wi-Fi with an IP address; 21 for Wi-Fi
		// without one, for no active connection or for any exception; the network subtype for
		// mobile; 0 for other network types.
		int iNetworkType = -1;
		if (context == null)
			return iNetworkType;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				int netType = networkInfo.getType();
				iNetworkType = networkInfo.getSubtype();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					// Wi-Fi counts as 20 only when isWifiConnected also finds Wi-Fi enabled and a
					// nonzero IP.
					if ( isWifiConnected(context) ) { 
						iNetworkType = 20;
					} else {
						iNetworkType = 21;
					}
				}
				else if (netType != ConnectivityManager.TYPE_MOBILE) {
					iNetworkType = 0;
				}
			}else{
				iNetworkType = 21;
			}
		} catch (Exception e) {
			iNetworkType = 21;
			return iNetworkType;
		}
		return iNetworkType;
	}
	
	public static String getNetworkDetail(Context context) {
		// For Wi-Fi this builds "STATE;linkSpeed;level", for example "CONNECTED;72;4", where level
		// runs from 0 to 4 because calculateSignalLevel is given 5 levels. Other networks give
		// only the state name.
		StringBuffer buffer = new StringBuffer();
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				State state = networkInfo.getState();
				if (state != null) {
					buffer.append(state.name());
				}
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null) {
						buffer.append(";").append(wifiInfo.getLinkSpeed());
						buffer.append(";").append(WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5));
					}
				}
			} else {
				// The buffer is still empty on this path, so a missing active network always
				// yields "no network".
				if (TextUtils.isEmpty(buffer.toString())) {
					buffer.append("no network");
				}
			}
		} catch (Exception e) {
			// This is appended after anything already written, so a failure partway can give text
			// like "CONNECTEDexception". A null context also ends here.
			buffer.append("exception");
		}
		
		return buffer.toString();
	}
	
	public static boolean isWifiConnected(Context context)
	{
		if (context == null)
			return false;
		try
		 {
	      	final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);    	
	      	final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// An IP of 0 means no address is assigned, and a missing WifiInfo is treated the same
			// way.
			final int wifiIpAddr = (null == wifiInfo) ? 0 : wifiInfo.getIpAddress();
	    	return wifiManager.isWifiEnabled() && (0 != wifiIpAddr);
		} 
		catch( NullPointerException e ) 		
		{
			return false;
		}
		catch( SecurityException e ) 		
		{
			return false;
		}		
	}
	
	public static boolean isNetworkConnected(Context context) {
		if (context == null)
			return false;
		
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
}
