package ks.cm.antivirus.report;

import com.drarivik.common.kinfoc.KInfocClient;

import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.neweng.ApkScanResult;

/**
 * Reports what the user did on an install-monitor notice (table cmslite_install_notice).
 */
public class ApkReporter {

	public static void report(ApkScanResult result, byte action) {
		// Sent at once, not batched like ActionReporter. The line is pkg=<pkg>&action=<n>.
		KInfocClient.getInstance(MobileDubaApplication.getInstance()).reportData("cmslite_install_notice",
				"pkg=" + result.getPackageName() + "&action=" + action);
	}
}
