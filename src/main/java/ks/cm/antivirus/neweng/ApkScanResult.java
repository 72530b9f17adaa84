/*
 * Holds the engine's verdict on one installed app or APK file and carries it across processes as a
 * Parcelable. Callers go through create, which picks the type: a virus name gives a
 * VirusScanResult, otherwise a plain result that is marked invalid when md5 is null. The risk
 * queries read the virus info and the adware detail, while equality and hashing use only package
 * name and path. The parcel stores the raw inputs and rebuilds the result through create, so the
 * subclass and the invalid flag are chosen again the same way as the first time.
 */
package ks.cm.antivirus.neweng;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Objects;

import ks.cm.antivirus.adware.detail.AdwareDetail;
import ks.cm.antivirus.adware.sdk.cloud.data.AdSdkInfo;

/**
 * What the scan engine found for one installed app or one APK file on storage.
 */
public class ApkScanResult implements Parcelable {
	private final String packageName;
	private final String appName;
	private final String apkPath;
	private final String md5;
	private final boolean installed;
	/**
	 * Only create sets this, from md5 == null; VirusScanResult always passes false, so a virus
	 * result is never invalid.
	 */
	private final boolean invalid;
	private final VirusInfo virusInfo;
	private final AdwareDetail adwareDetail;
	private final AdSdkInfo adSdkInfo;

	ApkScanResult(String packageName, String appName, String apkPath, String md5, boolean installed,
			boolean invalid, VirusInfo virusInfo, AdwareDetail adwareDetail, AdSdkInfo adSdkInfo) {
		this.packageName = packageName;
		this.appName = appName;
		this.apkPath = apkPath;
		this.md5 = md5;
		this.installed = installed;
		this.invalid = invalid;
		this.virusInfo = virusInfo;
		this.adwareDetail = adwareDetail;
		this.adSdkInfo = adSdkInfo;
	}

	/**
	 * A VirusScanResult when virusName is set. md5 null means the APK could not be read: the
	 * result is invalid.
	 */
	public static ApkScanResult create(String packageName, String appName, String apkPath, String md5,
			boolean installed, String virusName, AdwareDetail adwareDetail, AdSdkInfo adSdkInfo) {
		// Built even for a null name, so getVirusInfo never returns null and isRisky can call it
		// without a check.
		VirusInfo virus = new VirusInfo(virusName);
		return virus.isVirus()
				? new VirusScanResult(packageName, appName, apkPath, md5, installed, virus, adwareDetail, adSdkInfo)
				: new ApkScanResult(packageName, appName, apkPath, md5, installed, md5 == null, virus, adwareDetail, adSdkInfo);
	}

	public String getPackageName() { return packageName; }
	public String getAppName() { return appName; }
	public String getApkPath() { return apkPath; }
	/** File name of the APK. */
	public String getApkName() { return apkPath == null ? null : new File(apkPath).getName(); }
	public String getSoftName() { return packageName; }
	/** MD5 of the APK file, the key of the signature list. */
	public String getSignMd5() { return md5; }
	public boolean isInstalledApp() { return installed; }
	/** A file on storage rather than an installed app. */
	public boolean isApk() { return !installed; }
	public boolean isInvalid() { return invalid; }
	public boolean isAd() { return adwareDetail != null; }
	public boolean isRisky() { return virusInfo.isVirus() || isAd(); }
	public VirusInfo getVirusInfo() { return virusInfo; }
	public AdwareDetail getAdwareDetail() { return adwareDetail; }
	public AdSdkInfo getAdSdkInfo() { return adSdkInfo; }

	/**
	 * Two results with the same package name and path are equal whatever their md5 or findings,
	 * and that is what List.remove and contains match on.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof ApkScanResult && Objects.equals(packageName, ((ApkScanResult) o).packageName)
				&& Objects.equals(apkPath, ((ApkScanResult) o).apkPath);
	}

	@Override
	public int hashCode() {
		return Objects.hash(packageName, apkPath);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match createFromParcel exactly; installed goes as 1 or 0, -1
		// stands for no adware detail and a null list for no SDK info.
		dest.writeString(packageName);
		dest.writeString(appName);
		dest.writeString(apkPath);
		dest.writeString(md5);
		dest.writeInt(installed ? 1 : 0);
		dest.writeString(virusInfo.getVirusName());
		dest.writeInt(adwareDetail == null ? -1 : adwareDetail.getAdCount());
		dest.writeStringList(adSdkInfo == null ? null : adSdkInfo.getSdkNames());
	}

	public static final Creator<ApkScanResult> CREATOR = new Creator<ApkScanResult>() {
		@Override
		public ApkScanResult createFromParcel(Parcel in) {
			String pkg = in.readString(), name = in.readString(), path = in.readString(), md5 = in.readString();
			boolean installed = in.readInt() == 1;
			String virus = in.readString();
			int adCount = in.readInt();
			java.util.ArrayList<String> sdks = in.createStringArrayList();
			// Going through create instead of the constructor turns a non-null virus name back
			// into a VirusScanResult and recomputes invalid from md5.
			return create(pkg, name, path, md5, installed, virus, adCount < 0 ? null : new AdwareDetail(adCount),
					sdks == null ? null : new AdSdkInfo(sdks));
		}

		@Override
		public ApkScanResult[] newArray(int size) {
			return new ApkScanResult[size];
		}
	};
}
