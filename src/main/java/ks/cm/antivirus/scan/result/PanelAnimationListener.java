/*
 * Ends the page's slide-out animation by hiding the result views and clearing the result adapter.
 */
package ks.cm.antivirus.scan.result;

import android.view.View;
import android.view.animation.Animation;

class PanelAnimationListener implements Animation.AnimationListener {
	final ScanResultPage page;
	PanelAnimationListener(final ScanResultPage page){
		this.page=page;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		// The page sets exiting true on entry and false on leave. Teardown therefore runs only if
		// the page was left, and re-entering during the slide keeps the views.
		if (!page.exiting) {
			page.resultLayout.setVisibility(View.GONE);
			page.titleLabel.setVisibility(View.GONE);
			page.finishButton.setVisibility(View.GONE);
			page.safeView.setVisibility(View.GONE);
			page.setSafeState(false);
			page.resultAdapter.clear();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
