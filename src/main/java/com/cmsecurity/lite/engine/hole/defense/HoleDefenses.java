package com.cmsecurity.lite.engine.hole.defense;

import android.content.SharedPreferences;

import com.cmsecurity.lite.R;

import ks.cm.antivirus.main.MobileDubaApplication;

/**
 * System holes the app defends against (ids 20-22), with their texts in the app's language; the
 * fixed flag is kept in SharedPreferences.
 */
public class HoleDefenses {
	/**
	 * Indexed by id minus 20, so entries must stay in id order with no gaps. For example, id 21
	 * must sit at HOLES[1].
	 */
	private static final Hole[] HOLES = {
		new Hole(20, R.string.hole_towelroot_title, R.string.hole_towelroot_summary),
		new Hole(21, R.string.hole_master_key_title, R.string.hole_master_key_summary),
		new Hole(22, R.string.hole_fake_id_title, R.string.hole_fake_id_summary),
	};

	/**
	 * A new array on each call, so callers may change it. Keep it in step with isDefenseHole and
	 * HOLES.
	 */
	public static int[] getHoleIds() {
		return new int[] {20, 21, 22};
	}

	public static boolean isDefenseHole(int id) {
		return id >= 20 && id <= 22;
	}

	/** The defense hole with this id; null for other ids. */
	public static Hole getHole(int id) {
		// Ids outside 20-22 return null instead of indexing past the array.
		return isDefenseHole(id) ? HOLES[id - 20] : null;
	}

	public static class Hole {
		private final int id;
		private final int title;
		private final int summary;

		Hole(int id, int title, int summary) {
			this.id = id;
			this.title = title;
			this.summary = summary;
		}

		public String getTitle() {
			return MobileDubaApplication.getInstance().getString(title);
		}

		public String getSummary() {
			return MobileDubaApplication.getInstance().getString(summary);
		}

		public void setFixed(boolean fixed) {
			// The key is "fixed_" plus the id, e.g. "fixed_21". apply writes to disk in the
			// background.
			prefs().edit().putBoolean("fixed_" + id, fixed).apply();
		}

		public boolean isFixed() {
			// A hole that was never marked reads as not fixed.
			return prefs().getBoolean("fixed_" + id, false);
		}

		private static SharedPreferences prefs() {
			return MobileDubaApplication.getInstance().getSharedPreferences("hole_defenses", 0);
		}
	}
}
