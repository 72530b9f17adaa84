/*
 * Loads the adware list into a map keyed by package name when open is called, and answers lookups
 * by package or by scan result until close drops the map.
 */
package ks.cm.antivirus.adware.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ks.cm.antivirus.neweng.ApkScanResult;
import ks.cm.antivirus.neweng.AssetTable;

/**
 * Adware list by package name, shipped as assets/adware.txt
 * ("package|typeNumber|description|sdk1,sdk2").
 */
public class AdwareDatabase {
	private final Context context;
	private Map<String, AdwareRecord> records;

	public AdwareDatabase(Context context) {
		this.context = context;
	}

	/**
	 * Each call rebuilds the map from the asset, and a repeated package keeps its last row.
	 */
	public void open() {
		records = new HashMap<String, AdwareRecord>();
		for (String[] f : AssetTable.read(context, "adware.txt")) {
			AdwareRecord r = new AdwareRecord();
			r.typeNumber = Integer.parseInt(f[1]);
			r.description = f[2];
			r.sdkNames = new ArrayList<String>(Arrays.asList(f[3].split(",")));
			records.put(f[0], r);
		}
	}

	public AdwareRecord query(ApkScanResult result) {
		return query(result.getPackageName());
	}

	public AdwareRecord query(String packageName) {
		// Null for unknown packages; open must run before any query, and close ends querying.
		return records.get(packageName);
	}

	public void close() {
		records = null;
	}
}
