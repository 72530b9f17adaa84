package ks.cm.antivirus.scan.result;

import android.view.animation.Animation;

/**
 * Slide-in of the problem list: the list is redrawn once it is in place.
 */
class ScanResultAnimationListener implements Animation.AnimationListener {
	final ScanResultPage page;

	ScanResultAnimationListener(final ScanResultPage page) {
		this.page = page;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// page.resultAdapter is read at the end of the slide, not when the listener is made.
		page.resultAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
