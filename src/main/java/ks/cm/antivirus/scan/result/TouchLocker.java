package ks.cm.antivirus.scan.result;

import android.view.View;

/**
 * The detail area of a row: opens the row's detail. Clicks are ignored while disabled.
 */
class TouchLocker implements View.OnClickListener {
	private final ScanResultAdapter adapter;
	private boolean enabled = true;

	TouchLocker(ScanResultAdapter adapter) {
		this.adapter = adapter;
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void onClick(View v) {
		if (enabled) {
			// The clicked view's tag must be an ItemActionHolder; any other tag throws
			// ClassCastException.
			adapter.showDetailDialog((ItemActionHolder) v.getTag());
		}
	}
}
