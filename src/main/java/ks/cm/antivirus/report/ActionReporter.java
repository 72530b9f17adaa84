/*
 * Buffers report lines from the result page in memory until flush sends each one and empties the
 * buffer. All methods synchronize on the single instance, so lines added during a flush wait for
 * it to end.
 */
package ks.cm.antivirus.report;

import android.text.TextUtils;

import com.drarivik.common.kinfoc.KInfocClient;

import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.neweng.ApkScanResult;

/**
 * Collects the user's actions on the result page; flush sends them to table cmslite_action.
 */
public class ActionReporter {

	private static final ActionReporter instance = new ActionReporter();

	private final List<String> lines = new ArrayList<String>();

	public static ActionReporter getInstance() {
		return instance;
	}

	public synchronized void reportApp(ApkScanResult result, byte action, byte scanState) {
		// Bytes print as decimal numbers, so action 2 and scan 1 give ...&action=2&scan=1.
		lines.add("kind=app&pkg=" + result.getPackageName() + "&action=" + action + "&scan=" + scanState);
	}

	public synchronized void reportHole(int holeId, Byte[] states) {
		// States are joined with commas: id 4 with states 1 and 0 gives kind=hole&id=4&state=1,0.
		lines.add("kind=hole&id=" + holeId + "&state=" + TextUtils.join(",", states));
	}

	public synchronized void reportProtect(int protectId, Byte[] states) {
		lines.add("kind=protect&id=" + protectId + "&state=" + TextUtils.join(",", states));
	}

	public synchronized void reportAutoStart(int action) {
		lines.add("kind=autostart&action=" + action);
	}

	public synchronized void flush() {
		KInfocClient client = KInfocClient.getInstance(MobileDubaApplication.getInstance());
		for (String line : lines) {
			client.reportData("cmslite_action", line);
		}
		lines.clear();
	}
}
