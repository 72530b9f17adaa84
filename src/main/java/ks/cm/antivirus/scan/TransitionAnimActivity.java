package ks.cm.antivirus.scan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.cmsecurity.lite.R;

/**
 * The short "all fixed" screen shown when the last risk is gone; it closes by itself and the
 * result page below shows the safe view.
 */
public class TransitionAnimActivity extends Activity {
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transition_anim);
		// The screen closes itself 1500 ms after it is created.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1500);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending finish so it cannot run after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
