package ks.cm.antivirus.scan.result;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ks.cm.antivirus.adware.sdk.cloud.data.AdSdkInfo;
import ks.cm.antivirus.scan.ScanController;

/**
 * The result adapter's handler. Message 1: no risk left, so the transition screen opens (unless a
 * risk came back meanwhile). Message 2: the engine's ad-SDK answer (obj) for the open dialog.
 */
class ScanHandler extends Handler {
	private final ScanResultAdapter adapter;

	ScanHandler(ScanResultAdapter adapter) {
		// The main looper makes the adapter calls run on the UI thread, whichever thread sends.
		super(Looper.getMainLooper());
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			// Checked when handled, not when sent, so a risk that came back cancels the
			// transition.
			if (ScanController.getInstance().getRiskCount() == 0) {
				adapter.openTransition();
			}
		} else if (msg.what == 2) {
			adapter.showAdSdkList((AdSdkInfo) msg.obj);
		}
	}
}
