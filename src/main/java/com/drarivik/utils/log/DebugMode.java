/*
 * Writes a debug-level message to the Android log under the given tag.
 */
package com.drarivik.utils.log;

import android.util.Log;

public class DebugMode {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
