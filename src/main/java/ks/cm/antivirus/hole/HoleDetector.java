package ks.cm.antivirus.hole;

import android.content.Context;
import android.os.Build;

public class HoleDetector {
	/** Whether the system has the SMS hole (hole 4): any app can forge SMS up to Android 4.2 (API 17). */
	public static boolean hasHole(Context context) {
		// True up to API 17 inclusive; 18 and later report no hole. The context is unused.
		return Build.VERSION.SDK_INT <= 17;
	}
}
