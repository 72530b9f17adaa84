package ks.cm.antivirus.neweng;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the engine's data shipped as assets: one record a line, fields split by '|', lines
 * starting with '#' and empty lines skipped.
 */
public class AssetTable {
	/**
	 * Rows come back in file order. A missing or unreadable asset throws IllegalStateException
	 * carrying the asset name.
	 */
	public static List<String[]> read(Context context, String asset) {
		List<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(asset), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				if (!line.isEmpty() && !line.startsWith("#")) {
					// Limit -1 keeps trailing empty fields: "a|b|" gives three fields, not two.
					rows.add(line.split("\\|", -1));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(asset, e);
		}
		return rows;
	}
}
