package ks.cm.antivirus.scan.result;

import android.view.View;

/**
 * Fades a row out, leaves it invisible and then calls back with it. The callback shows the row
 * again once its item is gone, because list rows are reused.
 */
class ActionRunner {
	private final ActionCallback callback;

	ActionRunner(View view, ActionCallback callback) {
		this.callback = callback;
	}

	void start(final View view) {
		// A 300 ms fade. Alpha is reset to 1 after the row is hidden, so a reused row is not
		// transparent when it is shown again.
		view.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.INVISIBLE);
				view.setAlpha(1f);
				callback.onDone(view);
			}
		});
	}
}
