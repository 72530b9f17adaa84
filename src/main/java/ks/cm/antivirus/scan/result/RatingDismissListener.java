/*
 * Reports the rating dialog's outcome when it closes, then resets the page's ratingResult to -1.
 */
package ks.cm.antivirus.scan.result;

import android.content.DialogInterface;

import com.drarivik.common.kinfoc.KInfocClient;

class RatingDismissListener implements DialogInterface.OnDismissListener {

	final ScanResultPage page;
	final int vuln;
	final int virus;

	/**
	 * Takes virus before vuln, matching the argument order in showRatingDialog.
	 */
	RatingDismissListener(final ScanResultPage page,final int virus, final int vuln) {
		this.page = page;
		this.vuln = vuln;
		this.virus = virus;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// This is 1 after OK and 0 after cancel; it stays -1 if the dialog closed without either
		// button.
		final int ratingResult = page.ratingResult;
		
		KInfocClient.getInstance(page.mainActivity).reportData("cmslite_rating_guide",
						"occasion=" + 1 + "&do_rate=" + ratingResult
								+ "&virus_number=" + virus + "&vuln_number="
								+ vuln + "&cloud_id=" + "" + "&ver=");
		page.ratingResult = -1;
	}
}
