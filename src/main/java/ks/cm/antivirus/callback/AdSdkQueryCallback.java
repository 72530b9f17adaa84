package ks.cm.antivirus.callback;

import android.os.Handler;

import ks.cm.antivirus.adware.sdk.cloud.data.AdSdkInfo;

/**
 * Answers an ad SDK query as message `what` on the handler, obj = the AdSdkInfo (null when the
 * package is not known adware).
 */
public class AdSdkQueryCallback {
	private final Handler handler;
	private final int what;

	public AdSdkQueryCallback(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	public void onResult(AdSdkInfo info) {
		// The message is handled on the handler's thread, not the caller's. A null info still
		// sends the message.
		handler.obtainMessage(what, info).sendToTarget();
	}
}
