package ks.cm.antivirus.virusinfo.db;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ks.cm.antivirus.neweng.AssetTable;

/**
 * Virus labels shipped as assets/virus_labels.txt ("key|type|details"). A virus name
 * "Platform.Kind.Family" has the label of its kind (see getLabelKey); keys are lower case.
 */
public class LabelDatabase {
	private final Context context;
	private Map<String, LabelRecord> labels;

	public LabelDatabase(Context context) {
		this.context = context;
	}

	public void open() {
		// Each call rebuilds the table; with duplicate keys the later line wins.
		labels = new HashMap<String, LabelRecord>();
		for (String[] f : AssetTable.read(context, "virus_labels.txt")) {
			LabelRecord r = new LabelRecord();
			r.type = f[1];
			r.details = f[2];
			labels.put(f[0].toLowerCase(), r);
		}
	}

	/** The kind part of a virus name ("Android.Exploit.Towelroot" gives "Exploit"); null for null. */
	public static String getLabelKey(String virusName) {
		if (virusName == null) {
			return null;
		}
		String[] parts = virusName.split("\\.");
		// A name without a dot is its own key; "Android." also stays whole, as split drops
		// trailing empties.
		return parts.length > 1 ? parts[1] : virusName;
	}

	public Map<String, LabelRecord> loadAll() {
		// A copy, so callers can't change the table; the records are shared.
		return new HashMap<String, LabelRecord>(labels);
	}

	public LabelRecord findLabel(String virusName) {
		String key = getLabelKey(virusName);
		// Both sides are lower-cased, so "Exploit" finds "exploit"; open() must run first.
		return key == null ? null : labels.get(key.toLowerCase());
	}

	public void close() {
		labels = null;
	}
}
