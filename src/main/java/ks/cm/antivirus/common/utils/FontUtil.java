package ks.cm.antivirus.common.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontUtil {
	/**
	 * Keyed by asset path. Nothing is removed, so fonts stay loaded for the life of the process.
	 */
	private static final Map<String, Typeface> sCache = new HashMap<String, Typeface>();

	/**
	 * Loads a font from the assets the first time it is asked for and keeps it.
	 */
	public static synchronized Typeface getTypeface(Context context, String assetPath) {
		// Synchronized, so two threads asking at once do not both load the same font.
		Typeface typeface = sCache.get(assetPath);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
			sCache.put(assetPath, typeface);
		}
		return typeface;
	}
}
