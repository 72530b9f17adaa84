/*
 * Gives the fixed colour and drawable resource ids of the app theme.
 */
package ks.cm.antivirus.common.util;

import com.cmsecurity.lite.R;

public class ThemeHelper {
	public static int getThemeColorRes() {
		return R.color.theme_color;
	}

	public static int getBackgroundResId() {
		return R.drawable.theme_background;
	}
}
