package ks.cm.antivirus.scan.result;

import android.view.View;

/**
 * Called by ActionRunner once a row has been animated away.
 */
interface ActionCallback {
	/**
	 * dismissView arrives invisible, with its alpha already back at 1.
	 */
	void onDone(View dismissView);
}
