package ks.cm.antivirus.scan;

import ks.cm.antivirus.neweng.ApkScanResult;

/**
 * One row of the result list. type: 0 virus app, 3 virus file, 11 adware app, 12 adware file,
 * 17 payment file, 1 hole (holeId), 2 protection (protectId 8, 9, 10, 19), 16 system setting
 * (protectId 14 USB debugging, 15 unknown sources).
 */
public class ScanResultItem {
	/**
	 * ClickLocker picks the fix action from this value: 2 turns a protection on, 16 opens
	 * settings, and any other value opens the detail.
	 */
	public int type;
	public ApkScanResult result;
	public Object detail;
	public boolean isSystemApp;
	public int protectId;
	public int holeId;
	public boolean repaired;
	public int versionCode;
}
