/*
 * Consumes the menu key press on the trust popup's view and closes the popup if it is showing. The
 * menu key release and every other key return false.
 */
package ks.cm.antivirus.scan.result;

import android.view.KeyEvent;
import android.view.View;

class ScanResultKeyListener implements View.OnKeyListener {
	final ScanResultPage page;

	ScanResultKeyListener(final ScanResultPage page) {
		this.page = page;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (page.trustPopup.isShowing()) {
					page.trustPopup.dismiss();
				}
				return true;
			}
		}
		return ret;
	}
}
