package ks.cm.antivirus.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Scales sizes given for a reference screen (e.g. 480x800 px) to this screen.
 */
public class ViewScaler {
	private final float factor;

	/**
	 * fit: scale by the smaller of the width and height ratios (the whole reference screen fits);
	 * otherwise by the width ratio.
	 */
	public ViewScaler(Context context, int width, int height, boolean fit) {
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		float w = m.widthPixels / (float) width;
		// Example for 480x800 on 800x1280: width ratio 1.667, height 1.6; fit uses 1.6, so
		// scale(30) is 48, not 50.
		factor = fit ? Math.min(w, m.heightPixels / (float) height) : w;
	}

	public int scale(int size) {
		// Math.round rounds halves up: 15 at factor 1.5 gives 23.
		return Math.round(size * factor);
	}

	public static void setViewSize(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		} else {
			params.width = width;
			params.height = height;
			view.setLayoutParams(params);
		}
	}
}
