/*
 * Handles the rating dialog's OK button. It closes the dialog, records 1 in ratingResult, opens
 * this app's store listing and shows the rate-us tip as a toast.
 */
package ks.cm.antivirus.scan.result;

import android.view.View;

import com.cmsecurity.lite.R;

import ks.cm.antivirus.main.ShowDialog;
import ks.cm.antivirus.ui.toast.ToastHelper;
import ks.cm.antivirus.utils.PackageVersionUtils;

class RateDialogOkListener implements android.view.View.OnClickListener {
	final ScanResultPage page;
	final ShowDialog dialog;
	
	RateDialogOkListener(final ScanResultPage page,final ShowDialog dialog) {
		this.page = page;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		page.ratingResult = 1;
		page.mainActivity.showAppInGooglePlay(PackageVersionUtils.getAppPackageName());
		// An exception while building or showing the toast is swallowed, so the store launch above
		// is unaffected.
		try {
			ToastHelper.show(page.mainActivity, page.mainActivity.getResources()
					.getString(R.string.menu_rateus_tip_new), true);
		} catch (Exception e) {
		}
	}
}
