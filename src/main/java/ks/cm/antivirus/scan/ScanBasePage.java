package ks.cm.antivirus.scan;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

/**
 * A page shown inside ScanMainActivity. The activity makes it active on enter and forwards its
 * own callbacks to the active page.
 */
public abstract class ScanBasePage implements View.OnClickListener {
	public ScanMainActivity mainActivity;
	protected boolean isActive;
	private final ScanPageHost host;

	public ScanBasePage(ScanMainActivity activity, ScanPageHost host) {
		this.mainActivity = activity;
		this.host = host;
	}

	protected void goBack(int page) {
		host.goBack(page);
	}

	/**
	 * Paints the window with the colour of the page's background view, or white when it has none.
	 */
	protected void updateBackground() {
		int id = getBackgroundViewId();
		// Id 0 gives white. Otherwise the view's background must be a ColorDrawable, or the cast
		// throws.
		mainActivity.getWindow().getDecorView().setBackgroundColor(id == 0 ? Color.WHITE
				: ((ColorDrawable) mainActivity.findViewById(id).getBackground()).getColor());
	}

	public abstract void onResume();

	protected abstract void onEnter();

	protected abstract void onLeave();

	protected void onRefresh() {
	}

	protected void onLanguageChanged() {
	}

	protected void onSaveInstanceState(Bundle state) {
	}

	protected void onRestoreInstanceState(Bundle state) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onBackPressed() {
	}

	/**
	 * Return 0 when the page has no background view.
	 */
	protected abstract int getBackgroundViewId();
}
