/*
 * Resumes the result adapter's pending work once a repair activity returns. It does nothing when
 * the page has no adapter.
 */
package ks.cm.antivirus.scan.result;

import android.content.Intent;

class HoleRepairRunnable implements Runnable {
	final ScanResultPage page;
	final Intent intent;
	HoleRepairRunnable(final ScanResultPage page,final Intent intent) {
		this.page = page;
		this.intent = intent;
	}
	@Override
	public void run() {
		if (page.resultAdapter != null) {
			boolean removeItem = true;
			// A null intent or a missing hole_repair extra both leave removeItem true.
			if (intent != null) {
				removeItem = intent.getBooleanExtra("hole_repair",true);
			}
			page.resultAdapter.resumePending(removeItem);
		}
	}
}
