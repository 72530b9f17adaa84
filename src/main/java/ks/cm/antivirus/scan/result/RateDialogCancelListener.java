/*
 * Handles the rating dialog's cancel button: it closes the dialog and records 0 in ratingResult
 * for RatingDismissListener to report.
 */
package ks.cm.antivirus.scan.result;

import android.view.View;

import ks.cm.antivirus.main.ShowDialog;

class RateDialogCancelListener implements View.OnClickListener {
	final ScanResultPage page;
	final ShowDialog dialog;
	
	RateDialogCancelListener(final ScanResultPage page,final ShowDialog dialog) {
		this.page = page;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		page.ratingResult = 0;
	}
}
