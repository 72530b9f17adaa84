package ks.cm.antivirus.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ks.cm.antivirus.defend.DefendService;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.scan.ScanController;

/**
 * The scheduled scan: start() arms the alarm for the stored frequency, the alarm lands in
 * onReceive, which runs a full scan in the background.
 */
public class ScanTaskManager extends BroadcastReceiver {
	private static final ScanTaskManager INSTANCE = new ScanTaskManager();

	public static ScanTaskManager getInstance() {
		return INSTANCE;
	}

	public void start() {
		// Passes the frequency currently stored in GlobalPref; call this again after that value
		// changes.
		DefendService.getInstance().getController().setScheduledTask(GlobalPref.getInstance().getScheduledTaskType());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Uses the application context because the scan finishes long after this receiver returns.
		// null means nothing runs when it finishes.
		ScanController.getInstance().startFullScan(context.getApplicationContext(), null);
	}
}
