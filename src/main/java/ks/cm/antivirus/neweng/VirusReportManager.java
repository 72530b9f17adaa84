package ks.cm.antivirus.neweng;

import android.content.Context;

import com.drarivik.common.kinfoc.KInfocClient;

/**
 * Reports a package found as a virus by the install monitor (table cmslite_virus).
 */
public class VirusReportManager {

	private final Context context;

	private VirusReportManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static VirusReportManager getInstance(Context context) {
		// Each call makes a new instance. It holds only the application context, so no activity is
		// kept alive.
		return new VirusReportManager(context);
	}

	public void report(String pkg, VirusScanResult result) {
		// The line reads pkg=<pkg>&virus=<name>.
		KInfocClient.getInstance(context).reportData("cmslite_virus",
				"pkg=" + pkg + "&virus=" + result.getVirusInfo().getVirusName());
	}
}
