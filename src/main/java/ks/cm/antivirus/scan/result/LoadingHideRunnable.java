/*
 * Hides the page's loading view; updateResultView posts it 800 ms after each call.
 */
package ks.cm.antivirus.scan.result;

import android.view.View;

class LoadingHideRunnable implements Runnable {
	final ScanResultPage page;
	
	LoadingHideRunnable(final ScanResultPage page){
		this.page=page;
	}
	
	@Override
	public void run() {
		page.loadingView.setVisibility(View.GONE);
	}
}
