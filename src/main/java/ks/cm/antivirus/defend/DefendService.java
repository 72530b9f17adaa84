/*
 * One instance, created eagerly, registers a package-added receiver on the application context
 * when start is called. For each broadcast, while GlobalPref's any-time protection flag is set, it
 * binds the scan service, fetches that package's result and picks a notice screen from it. The
 * nested Remote, SafeBrowsing and Controller objects live for the whole process and are handed out
 * by getters. Controller schedules repeating broadcasts to ScanTaskManager through AlarmManager.
 */
package ks.cm.antivirus.defend;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;

import ks.cm.antivirus.installmonitor.InstallMonitorSKNoticeActivity;
import ks.cm.antivirus.installmonitor.InstallMonitorTowelrootNoticeActivity;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.monitor.ScanTaskManager;
import ks.cm.antivirus.neweng.ApkScanResult;
import ks.cm.antivirus.neweng.service.ScanEngineStub;
import ks.cm.antivirus.neweng.service.ScanServiceBindHelper;
import ks.cm.antivirus.neweng.service.ScanServiceCallback;

/**
 * Real-time protection, run in the app's own process: scans each newly installed package while
 * the protection switch is on, and keeps the scheduled-scan alarm.
 */
public class DefendService {
	private static final DefendService sInstance = new DefendService();

	private final Remote mRemote = new Remote();
	private final SafeBrowsing mSafeBrowsing = new SafeBrowsing();
	private final Controller mController = new Controller();

	public static DefendService getInstance() {
		return sInstance;
	}

	public void start(Context context) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry a package: URI, so without this data scheme the filter would
		// match nothing.
		filter.addDataScheme("package");
		// Each start call registers another receiver, and every registered receiver scans each
		// install.
		context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// The flag is read on every broadcast, so turning protection off takes effect at
				// the next install without unregistering.
				if (GlobalPref.getInstance().isIntlProtectionAnyTime()) {
					// For "package:com.example" the scheme-specific part is "com.example".
					scanInstalled(ctx, intent.getData().getSchemeSpecificPart());
				}
			}
		}, filter);
	}

	static void scanInstalled(final Context ctx, final String pkg) {
		final ScanServiceBindHelper helper = new ScanServiceBindHelper(DefendService.class.getName());
		helper.bind(ctx, new ScanServiceCallback() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				try {
					// A RemoteException skips the notice, but the service is still unbound below.
					showNotice(ctx, ScanEngineStub.asInterface(service).getScanResult(pkg));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Unbinds after the single query so the connection does not stay open.
				helper.unbind();
			}
		});
	}

	/** A root exploit opens the Towelroot notice, any other virus or adware the SK notice. */
	static void showNotice(Context ctx, ApkScanResult result) {
		Intent intent;
		// The root-exploit check comes first, so it wins over the risky check.
		if (result.getVirusInfo().isRootExploit()) {
			intent = new Intent(ctx, InstallMonitorTowelrootNoticeActivity.class);
			intent.putExtra(InstallMonitorTowelrootNoticeActivity.TAG_TYPE,
					InstallMonitorTowelrootNoticeActivity.TYPE_TOWELROOT);
		} else if (result.isRisky()) {
			intent = new Intent(ctx, InstallMonitorSKNoticeActivity.class);
			intent.putExtra(InstallMonitorSKNoticeActivity.TAG_TYPE, result.getVirusInfo().isVirus()
					? InstallMonitorSKNoticeActivity.TYPE_VIRUS : InstallMonitorSKNoticeActivity.TYPE_ADWARE);
		} else {
			// Results that are neither a root exploit nor risky show no notice.
			return;
		}
		// The result goes under the SK screen's TAG_DATA key for either screen.
		intent.putExtra(InstallMonitorSKNoticeActivity.TAG_DATA, result);
		// NEW_TASK is needed because ctx comes from a receiver, not from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	public Remote getRemote() {
		return mRemote;
	}

	public SafeBrowsing getSafeBrowsing() {
		return mSafeBrowsing;
	}

	public Controller getController() {
		return mController;
	}

	/** Task state between processes; with one process no task is ever pending (state 2). */
	public static class Remote {
		public int getState(String task) throws RemoteException {
			// 2 means no pending task, and every task name gets it.
			return 2;
		}

		public void clearTask(String task) throws RemoteException {
		}
	}

	/** GlobalPref stores the switch; this holds the state handed over. */
	public static class SafeBrowsing {
		boolean mEnabled;

		public void setSafeBrowsingEnabled(boolean enabled) throws RemoteException {
			mEnabled = enabled;
		}
	}

	public static class Controller {
		/** 1 daily, 2 weekly, 3 monthly; 0 cancels the scheduled scan. */
		public void setScheduledTask(int type) {
			Context ctx = MobileDubaApplication.getInstance();
			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			// The same request code and intent on each call give the same PendingIntent, so a new
			// schedule replaces the old alarm and cancel removes it.
			PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, ScanTaskManager.class),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// For example, type 2 gives 7 × 86,400,000 = 604,800,000 ms; any type other than 1 to
			// 3 gives 0 and cancels.
			long interval = type == 1 ? AlarmManager.INTERVAL_DAY
					: type == 2 ? 7 * AlarmManager.INTERVAL_DAY
					: type == 3 ? 30 * AlarmManager.INTERVAL_DAY : 0;
			if (interval == 0) {
				am.cancel(pi);
			} else {
				// The first run comes one interval from now, not at once. RTC does not wake the
				// device, so a due alarm waits until the device is awake.
				am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pi);
			}
		}
	}
}
