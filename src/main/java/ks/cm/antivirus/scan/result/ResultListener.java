package ks.cm.antivirus.scan.result;

import ks.cm.antivirus.neweng.ApkScanResult;

/**
 * Hears the file rows the adapter removes.
 */
public interface ResultListener {
	void onItemRemoved(ApkScanResult result);

	void onAllRemoved();
}
