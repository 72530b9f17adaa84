package ks.cm.antivirus.neweng;

import ks.cm.antivirus.adware.detail.AdwareDetail;
import ks.cm.antivirus.adware.sdk.cloud.data.AdSdkInfo;

/**
 * A result whose APK matched the virus signature list (made by ApkScanResult.create).
 */
public class VirusScanResult extends ApkScanResult {
	VirusScanResult(String packageName, String appName, String apkPath, String md5, boolean installed,
			VirusInfo virusInfo, AdwareDetail adwareDetail, AdSdkInfo adSdkInfo) {
		// invalid is always false here, whatever md5 is.
		super(packageName, appName, apkPath, md5, installed, false, virusInfo, adwareDetail, adSdkInfo);
	}
}
