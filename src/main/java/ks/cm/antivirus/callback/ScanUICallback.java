package ks.cm.antivirus.callback;

import ks.cm.antivirus.neweng.ApkScanResult;

/**
 * Progress of a storage scan, called on the engine's scan thread.
 */
public interface ScanUICallback {
	/**
	 * Runs on the scan thread, so view updates must be posted to the main thread.
	 */
	void onScanStarted();

	/** index counts from 0; fraction is the share of files done, 1 for the last. */
	void onScanProgress(ApkScanResult result, int index, float fraction);

	void onScanFinished();

	void onScanStopped();
}
