/*
 * Carries the counts from scheduleRatingDialog across its 200 ms delay, then asks the page to show
 * the rating dialog with them.
 */
package ks.cm.antivirus.scan.result;

class RatingDialogRunnable implements Runnable {
	final ScanResultPage page;
	final int sum;
	final int vulnCount;
	final int virusCount;
	
	RatingDialogRunnable(final ScanResultPage page,
			final int sum,final int vulnCount,final int virusCount) {
		this.page = page;
		this.sum = sum;
		this.vulnCount = vulnCount;
		this.virusCount = virusCount;
	}
	
	@Override
	public void run() {
		page.showRatingDialog(sum, vulnCount, virusCount);
	}
}
