/*
 * Serves the scan engine as a local Binder. The constructor loads the MD5 signature table and
 * opens the adware database. Every verdict comes from classify, which getScanResult reaches for
 * installed packages and scanFile reaches during startScan's walk of storage. The trust list sits
 * in SharedPreferences and is read again on each classify. scanThread is the only stop signal:
 * clearing or replacing it ends a running scan at its next file.
 */
package ks.cm.antivirus.neweng.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ks.cm.antivirus.adware.db.AdwareDatabase;
import ks.cm.antivirus.adware.db.AdwareRecord;
import ks.cm.antivirus.adware.detail.AdwareDetail;
import ks.cm.antivirus.adware.sdk.cloud.data.AdSdkInfo;
import ks.cm.antivirus.callback.AdSdkQueryCallback;
import ks.cm.antivirus.callback.ScanUICallback;
import ks.cm.antivirus.callback.ScanUICallbackAdapter;
import ks.cm.antivirus.neweng.ApkScanResult;
import ks.cm.antivirus.neweng.AssetTable;
import ks.cm.antivirus.utils.ChecksumUtils;

/**
 * The engine: the APK file's MD5 against assets/virus_sig.txt ("md5|virusName"), the package
 * name against AdwareDatabase. Trusted packages (kept in SharedPreferences) come back clean.
 */
public class ScanEngineStub extends Binder implements ScanEngine {
	private static final String DESCRIPTOR = "ks.cm.antivirus.neweng.service.ScanEngine";
	private static final String KEY_TRUST = "packages";

	private final Context context;
	private final SharedPreferences trustPrefs;
	private final Map<String, String> signatures = new HashMap<String, String>();
	private final AdwareDatabase adware;
	private volatile ScanUICallback callback = new ScanUICallbackAdapter();
	/** The running scan; a scan whose thread is no longer this one was stopped. */
	private volatile Thread scanThread;

	public ScanEngineStub(Context context) {
		this.context = context.getApplicationContext();
		attachInterface(this, DESCRIPTOR);
		trustPrefs = this.context.getSharedPreferences("scan_trust", Context.MODE_PRIVATE);
		// Each row is md5 then virus name; a later row with the same md5 replaces the earlier one.
		for (String[] f : AssetTable.read(this.context, "virus_sig.txt")) {
			signatures.put(f[0], f[1]);
		}
		adware = new AdwareDatabase(this.context);
		adware.open();
	}

	public static ScanEngine asInterface(IBinder binder) {
		// Returns the engine only when the binder is this local stub with the matching descriptor;
		// a binder from another process gives null.
		return binder == null ? null : (ScanEngine) binder.queryLocalInterface(DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public void startScan() {
		// The callback is read once, so a setScanCallback call during a scan only affects the next
		// scan.
		final ScanUICallback cb = callback;
		Thread t = new Thread("apk-scan") {
			@Override
			public void run() {
				List<File> files = new ArrayList<File>();
				collectApks(Environment.getExternalStorageDirectory(), files);
				cb.onScanStarted();
				// The loop stops as soon as scanThread no longer points at this thread; with 4
				// files the fractions are 0.25, 0.5, 0.75 and 1.0.
				for (int i = 0; i < files.size() && scanThread == this; i++) {
					cb.onScanProgress(scanFile(files.get(i)), i, (i + 1f) / files.size());
				}
				// Only the thread that is still current clears scanThread, so a stopped or
				// replaced scan never clears a newer one and reports onScanStopped instead.
				if (scanThread == this) {
					scanThread = null;
					cb.onScanFinished();
				} else {
					cb.onScanStopped();
				}
			}
		};
		// Set before start so the new thread's first check passes; an older scan that is still
		// running then sees a mismatch and stops.
		scanThread = t;
		t.start();
	}

	@Override
	public void stopScan() {
		scanThread = null;
	}

	@Override
	public void setScanCallback(ScanUICallback callback) {
		this.callback = callback != null ? callback : new ScanUICallbackAdapter();
	}

	@Override
	public ApkScanResult getScanResult(String pkg) {
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
			return classify(pkg, pm.getApplicationLabel(ai).toString(), ai.sourceDir, true);
		} catch (PackageManager.NameNotFoundException e) {
			return ApkScanResult.create(pkg, null, null, null, true, null, null, null);
		}
	}

	@Override
	public synchronized void addToTrustList(String pkg) {
		// synchronized keeps two concurrent read-modify-write updates from dropping each other's
		// change; the set written is a fresh copy.
		Set<String> set = new HashSet<String>(getTrustList());
		set.add(pkg);
		trustPrefs.edit().putStringSet(KEY_TRUST, set).apply();
	}

	@Override
	public List<String> getTrustList() {
		return new ArrayList<String>(trustPrefs.getStringSet(KEY_TRUST, new HashSet<String>()));
	}

	@Override
	public synchronized void removeFromTrustList(String pkg) {
		Set<String> set = new HashSet<String>(getTrustList());
		set.remove(pkg);
		trustPrefs.edit().putStringSet(KEY_TRUST, set).apply();
	}

	@Override
	public void queryAdSdk(String pkg, AdSdkQueryCallback callback, int code) {
		AdwareRecord record = adware.query(pkg);
		callback.onResult(record == null ? null : new AdSdkInfo(record.sdkNames));
	}

	private static void collectApks(File dir, List<File> out) {
		// listFiles gives null for unreadable or missing directories, and those are skipped.
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File f : children) {
			if (f.isDirectory()) {
				collectApks(f, out);
			} else if (f.getName().toLowerCase().endsWith(".apk")) {
				out.add(f);
			}
		}
	}

	private ApkScanResult scanFile(File file) {
		String path = file.getPath();
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, 0);
		if (info == null || info.applicationInfo == null) {
			return classify(null, file.getName(), path, false);
		}
		// Pointing both source paths at the archive lets getApplicationLabel load the label from
		// the file itself.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = path;
		return classify(info.packageName, pm.getApplicationLabel(info.applicationInfo).toString(), path, false);
	}

	private ApkScanResult classify(String pkg, String appName, String path, boolean installed) {
		String md5 = path == null ? null : ChecksumUtils.checksum(new File(path));
		// A null md5 (no path or no checksum) or a trusted package returns before any lookup,
		// giving a result with no virus and no adware; a null md5 also makes it invalid.
		if (md5 == null || getTrustList().contains(pkg)) {
			return ApkScanResult.create(pkg, appName, path, md5, installed, null, null, null);
		}
		// Files without a package name skip the adware lookup; the virus verdict is
		// signatures.get(md5), which is null when the md5 is not listed.
		AdwareRecord ad = pkg == null ? null : adware.query(pkg);
		return ApkScanResult.create(pkg, appName, path, md5, installed, signatures.get(md5),
				ad == null ? null : new AdwareDetail(ad.typeNumber), ad == null ? null : new AdSdkInfo(ad.sdkNames));
	}
}
