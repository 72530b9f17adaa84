/*
 * Posted 500 ms after request 104 returns, this resumes the adapter's pending item with the
 * intent's hole_repair flag.
 */
package ks.cm.antivirus.scan.result;

import android.content.Intent;

class RepairResultRunnable implements Runnable {
	final ScanResultPage page;
	final Intent intent;
	RepairResultRunnable(final ScanResultPage page,final Intent intent) {
		this.page = page;
		this.intent = intent;
	}
	
	@Override
	public void run() {
		if (page.resultAdapter != null) {
			boolean removeItem = true;
			// Without an intent or the extra, removeItem stays true.
			if (intent != null) {
				removeItem = intent.getBooleanExtra("hole_repair", true);
			}
			page.resultAdapter.resumePending(removeItem);
		}
	}
}
