package ks.cm.antivirus.scan;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;

import com.cmsecurity.lite.engine.hole.defense.HoleDefenses;

import java.util.ArrayList;
import java.util.Arrays;

import ks.cm.antivirus.callback.ScanUICallbackAdapter;
import ks.cm.antivirus.common.util.SettingsChecker;
import ks.cm.antivirus.hole.HoleDetector;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.neweng.ApkScanResult;
import ks.cm.antivirus.neweng.service.ScanEngine;
import ks.cm.antivirus.neweng.service.ScanEngineStub;
import ks.cm.antivirus.neweng.service.ScanServiceBindHelper;
import ks.cm.antivirus.neweng.service.ScanServiceCallback;
import ks.cm.antivirus.widget.AppWidgetProviderControl;

/**
 * Runs the full scan and holds what it found until the next one: risky apps and APK files,
 * holes, switched-off protections (8 real-time, 9 safe browsing, 10 auto update, 19 auto-start
 * on) and risky system settings (14 USB debugging, 15 unknown sources). Every change is stored as
 * the widget state.
 */
public class ScanController {
	private static final ScanController instance = new ScanController();
	/** 1 once a full scan has run. */
	public int scanMode;
	public int scannedAppCount;
	public int scannedApkCount;
	/**
	 * Whole lists are replaced when a scan finishes, so a list handed out earlier keeps the old
	 * results.
	 */
	ArrayList<ApkScanResult> virusList = new ArrayList<ApkScanResult>();
	ArrayList<ApkScanResult> adwareList = new ArrayList<ApkScanResult>();
	private ArrayList<ApkScanResult> safeApps = new ArrayList<ApkScanResult>();
	final ArrayList<Integer> holes = new ArrayList<Integer>();
	/** Protection and system-setting ids. */
	final ArrayList<Integer> protects = new ArrayList<Integer>();
	private ApkScanResult lastResult;
	/**
	 * Set in onServiceConnected and cleared on disconnect. While it is set, later scans skip
	 * binding.
	 */
	private ScanEngine engine;

	public static ScanController getInstance() {
		return instance;
	}

	/**
	 * Binds the engine (once), scans every installed package and the APK files on storage, then
	 * checks holes and protections, stores the widget state and runs onFinished on the main
	 * thread.
	 */
	public void startFullScan(Context context, final Runnable onFinished) {
		final Context app = context.getApplicationContext();
		if (engine != null) {
			scan(app, onFinished);
			return;
		}
		new ScanServiceBindHelper("ScanController").bind(app, new ScanServiceCallback() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				engine = ScanEngineStub.asInterface(service);
				scan(app, onFinished);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				engine = null;
			}
		});
	}

	private void scan(final Context context, final Runnable onFinished) {
		// Results collect in new lists and replace the fields only in finish, so the previous
		// results stay readable during a scan.
		final ArrayList<ApkScanResult> viruses = new ArrayList<ApkScanResult>();
		final ArrayList<ApkScanResult> adware = new ArrayList<ApkScanResult>();
		final ArrayList<ApkScanResult> safe = new ArrayList<ApkScanResult>();
		// counts[0] is installed apps and counts[1] is APK files; arrays let the inner classes
		// change them.
		final int[] counts = new int[2];
		final ApkScanResult[] last = new ApkScanResult[1];
		final Runnable finish = new Runnable() {
			@Override
			public void run() {
				virusList = viruses;
				adwareList = adware;
				safeApps = safe;
				scannedAppCount = counts[0];
				scannedApkCount = counts[1];
				lastResult = last[0];
				scanMode = 1;
				// Holes and protections are checked after the lists are swapped, so saveState
				// counts everything together.
				checkHolesAndProtects(context);
				saveState();
				if (onFinished != null) onFinished.run();
			}
		};
		// finish is always posted to the main thread, so the fields are only written there.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					// Installed packages are scanned one by one on this thread before the file
					// scan starts.
					for (PackageInfo p : context.getPackageManager().getInstalledPackages(0)) {
						ApkScanResult r = engine.getScanResult(p.packageName);
						counts[0]++;
						last[0] = r;
						add(r, viruses, adware);
						// Only installed apps go into the safe list; APK files never do.
						if (!r.isInvalid() && !r.isRisky()) safe.add(r);
					}
					// Called on the engine's scan thread. Until finish is posted, only that thread
					// touches counts[1] and the lists.
					engine.setScanCallback(new ScanUICallbackAdapter() {
						@Override
						public void onScanProgress(ApkScanResult r, int index, float fraction) {
							counts[1]++;
							add(r, viruses, adware);
						}

						@Override
						public void onScanFinished() {
							main.post(finish);
						}

						@Override
						public void onScanStopped() {
							// A stopped scan still publishes what it found so far.
							main.post(finish);
						}
					});
					engine.startScan();
				} catch (RemoteException e) {
					// A remote failure publishes whatever was collected before it.
					main.post(finish);
				}
			}
		}.start();
	}

	private static void add(ApkScanResult r, ArrayList<ApkScanResult> viruses, ArrayList<ApkScanResult> adware) {
		// Virus comes first: a result that is both a virus and adware is listed only as a virus,
		// so getVirusCount counts it once.
		if (r.getVirusInfo().isVirus()) {
			viruses.add(r);
		} else if (r.isAd()) {
			adware.add(r);
		}
	}

	private void checkHolesAndProtects(Context context) {
		holes.clear();
		protects.clear();
		// Hole 4 comes from HoleDetector and is left out once GlobalPref records it as fixed.
		if (HoleDetector.hasHole(context) && !GlobalPref.getInstance().isFixed()) {
			holes.add(4);
		}
		for (int id : HoleDefenses.getHoleIds()) {
			if (!HoleDefenses.getHole(id).isFixed()) holes.add(id);
		}
		GlobalPref p = GlobalPref.getInstance();
		if (!p.isIntlProtectionAnyTime()) protects.add(8);
		// Safe browsing counts only when it is off and the user has not chosen to ignore it.
		if (!p.isIntlSafeBrowsing() && !p.isIntlIgnoreSafeBrowsing()) protects.add(9);
		if (!p.isUpdateAutoCheck()) protects.add(10);
		// 19 is added when auto-start is on, unlike 8 to 10, which are added when off.
		if (SettingsChecker.isAutoStartOn()) protects.add(19);
		if (isSystemSettingOn(context, 14)) protects.add(14);
		if (isSystemSettingOn(context, 15)) protects.add(15);
	}

	/** Whether system setting 14 (USB debugging) or 15 (unknown sources) is on. */
	public static boolean isSystemSettingOn(Context context, int id) {
		ContentResolver cr = context.getContentResolver();
		// USB debugging is read from Settings.Global and unknown sources from Settings.Secure. Any
		// id other than 14 reads unknown sources, and a missing setting reads as 0, off.
		return id == 14 ? Settings.Global.getInt(cr, Settings.Global.ADB_ENABLED, 0) == 1
				: Settings.Secure.getInt(cr, Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
	}

	/** Widget state (1 safe, 2 risky, 3 danger) and problem count, then a widget redraw. */
	private void saveState() {
		// Level and count are stored before the broadcast so the widget redraws from both.
		GlobalPref.getInstance().setWidgetState(getSecurityLevel());
		GlobalPref.getInstance().setWidgetStateProblems(getRiskCount());
		Context context = MobileDubaApplication.getInstance();
		context.sendBroadcast(new Intent("com.cmsecurity.lite.action.WIDGET_UPDATE")
				.setClass(context, AppWidgetProviderControl.class));
	}

	/** 3 with a virus, 2 with any other problem, 1 safe. */
	int getSecurityLevel() {
		// With no virus, one adware and one hole, the risk count is 2 and the level is 2.
		return virusList.size() > 0 ? 3 : getRiskCount() > 0 ? 2 : 1;
	}

	public void setResults(ArrayList<ApkScanResult> viruses, ArrayList<ApkScanResult> adware) {
		// Does not call saveState, so the widget keeps its old state until the next change.
		virusList = viruses;
		adwareList = adware;
	}

	/** Installed apps the last scan found clean. */
	public ArrayList<ApkScanResult> getSafeApps() {
		return safeApps;
	}

	public ArrayList<ApkScanResult> getAdwareResults() {
		return adwareList;
	}

	/** Risky apps and files: viruses and adware. */
	public int getVirusCount() {
		// 2 viruses and 1 adware give 3.
		return virusList.size() + adwareList.size();
	}

	public int getHoleCount() {
		return holes.size();
	}

	public int getProtectCount() {
		return protects.size();
	}

	public int getRiskCount() {
		return getVirusCount() + holes.size() + protects.size();
	}

	public void removeApk(ApkScanResult result) {
		// Removes by package and path (ApkScanResult.equals) from both lists.
		virusList.remove(result);
		adwareList.remove(result);
		saveState();
	}

	public void removeResult(ApkScanResult result) {
		removeApk(result);
	}

	/** Type 4: the SMS hole (hole id 4). */
	public void removeResultsOfType(int type) {
		removeHole(type);
	}

	public void removeProtect(int id) {
		// The cast removes the value, not the element at that index.
		protects.remove((Integer) id);
		saveState();
	}

	public void removeHole(int id) {
		holes.remove((Integer) id);
		saveState();
	}

	public void onHolesFixed() {
		// Does not save state; onOneKeyFinished does that once at the end.
		holes.clear();
	}

	/** The one-key fix turned on 8, 9 and 10. */
	public void onProtectsFixed() {
		// 14, 15 and 19 stay, since the one-key fix does not change them.
		protects.removeAll(Arrays.asList(8, 9, 10));
	}

	/**
	 * Saves once after onHolesFixed and onProtectsFixed, which do not save.
	 */
	public void onOneKeyFinished() {
		saveState();
	}

	public ScanEngine getScanEngine() {
		return engine;
	}

	/** The last installed app the scan looked at. */
	public ApkScanResult getApkScanResult() {
		return lastResult;
	}

	/** Number of apps and files the last scan looked at. */
	public Object getScanInfo() {
		// A boxed sum: 120 apps and 5 files give 125.
		return scannedAppCount + scannedApkCount;
	}
}
