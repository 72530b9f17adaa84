/*
 * Keeps string settings in a private SharedPreferences file behind a content URI. Reads go through
 * getType, which returns the value stored under the URI's last path segment; insert writes one
 * key-value pair and returns the URI that reads it back.
 */
package ks.cm.antivirus.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

/**
 * The settings store behind GlobalPref: getType(URI_CONFIG/key) answers the stored value (null
 * when missing), insert stores config_key = config_value.
 */
public class DubaConfigProvider extends ContentProvider {
	public static final Uri URI_CONFIG = Uri.parse("content://com.cmsecurity.lite.provider.config/config");

	private SharedPreferences prefs;

	@Override
	public boolean onCreate() {
		prefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// For example URI_CONFIG/lang reads the key lang; a missing key gives null.
		return prefs.getString(uri.getLastPathSegment(), null);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String key = values.getAsString("config_key");
		// apply writes to disk in the background, but the new value is visible to getType at once.
		prefs.edit().putString(key, values.getAsString("config_value")).apply();
		return Uri.withAppendedPath(URI_CONFIG, key);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
