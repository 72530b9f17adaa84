package ks.cm.antivirus;

import android.app.Activity;

import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.main.OnVersionChangedListener;

/**
 * Hands version changes on to the application, so the result is the same whichever listener is
 * registered.
 */
public class BaseActivity extends Activity implements OnVersionChangedListener {
	@Override
	public void onFirstInstall() {
		// Delegates, so first-install work lives in the application alone.
		MobileDubaApplication.getInstance().onFirstInstall();
	}

	@Override
	public void onUpdate(int versionSaved, int versionCurrent) {
		// The arguments are passed on unchanged, saved version first.
		MobileDubaApplication.getInstance().onUpdate(versionSaved, versionCurrent);
	}
}
