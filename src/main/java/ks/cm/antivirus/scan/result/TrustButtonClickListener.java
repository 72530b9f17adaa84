/*
 * Handles the popup's trust button. It clears the adapter's needsRefresh flag, opens the trust
 * screen and closes the popup.
 */
package ks.cm.antivirus.scan.result;

import android.content.Intent;
import android.view.View;

import ks.cm.antivirus.common.util.ActivityNavigator;
import ks.cm.antivirus.scan.trust.ScanTrustActivtiy;

class TrustButtonClickListener implements android.view.View.OnClickListener {
	final ScanResultPage page;
	
	TrustButtonClickListener(final ScanResultPage page){
		this.page = page;
	}
	@Override
	public void onClick(View v) {
		// With needsRefresh cleared, updateResultView can show the problem list again when
		// problems remain.
		if (page.resultAdapter != null)
			page.resultAdapter.needsRefresh = false;
		Intent trustIntent = new Intent(page.mainActivity,
				ScanTrustActivtiy.class);
		trustIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ActivityNavigator.startActivity(page.mainActivity, trustIntent);
		page.trustPopup.dismiss();
	}
}
