package ks.cm.antivirus.report;

import com.drarivik.common.kinfoc.KInfocClient;

import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.neweng.ApkScanResult;

/**
 * Sends the "report this app" line (table cmslite_app_report).
 */
public class ReportManager {

	private static final ReportManager instance = new ReportManager();

	/**
	 * One instance shared by all callers; it holds no state.
	 */
	private final AppReporter appReporter = new AppReporter();

	public static ReportManager getInstance() {
		return instance;
	}

	/**
	 * Reports are sent without a reply, so no callback is ever called.
	 */
	public void setCallback(Object callback) {
	}

	public AppReporter getAppReporter() {
		return appReporter;
	}

	public static class AppReporter {

		public void reportApp(ApkScanResult result, boolean success, Object scanInfo) {
			// scanInfo goes in through string concatenation, so a count of 12 gives scan=12 and
			// null gives scan=null.
			KInfocClient.getInstance(MobileDubaApplication.getInstance()).reportData("cmslite_app_report",
					"pkg=" + result.getPackageName() + "&success=" + (success ? 1 : 0) + "&scan=" + scanInfo);
		}
	}
}
