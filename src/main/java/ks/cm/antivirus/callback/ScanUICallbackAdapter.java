/*
 * A ScanUICallback that ignores every event, so subclasses override only the events they need.
 */
package ks.cm.antivirus.callback;

import ks.cm.antivirus.neweng.ApkScanResult;

public class ScanUICallbackAdapter implements ScanUICallback {
	public void onScanStarted() {
	}

	public void onScanProgress(ApkScanResult result, int index, float fraction) {
	}

	public void onScanFinished() {
	}

	public void onScanStopped() {
	}
}
