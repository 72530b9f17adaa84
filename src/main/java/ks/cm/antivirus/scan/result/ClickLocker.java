package ks.cm.antivirus.scan.result;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * The fix button of a row: a protection is turned on at once, a system setting opens its settings
 * screen, and any other row opens its detail (the uninstall, delete or repair screen). Clicks are
 * ignored while disabled.
 */
class ClickLocker implements View.OnClickListener {
	private final ScanResultAdapter adapter;
	private boolean enabled = true;

	ClickLocker(ScanResultAdapter adapter) {
		this.adapter = adapter;
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void onClick(View v) {
		// A disabled locker drops the click without doing anything.
		if (!enabled) return;
		// The clicked view's tag must be an ItemActionHolder.
		ItemActionHolder holder = (ItemActionHolder) v.getTag();
		if (holder.item.type == 2) {
			adapter.enableProtection(holder);
		} else if (holder.item.type == 16) {
			// Id 14 opens developer settings; any other system setting, such as 15, opens security
			// settings.
			adapter.context.startActivity(new Intent(holder.item.protectId == 14
					? Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS : Settings.ACTION_SECURITY_SETTINGS));
		} else {
			adapter.showDetailDialog(holder);
		}
	}
}
