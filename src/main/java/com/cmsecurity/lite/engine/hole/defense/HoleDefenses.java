package com.cmsecurity.lite.engine.hole.defense;

import android.content.SharedPreferences;

import ks.cm.antivirus.main.MobileDubaApplication;

/**
 * System holes the app defends against (ids 20-22); the fixed flag is kept in SharedPreferences.
 */
public class HoleDefenses {
	private static final Hole[] HOLES = {
		new Hole(20, "Towelroot root exploit", "A kernel flaw lets any app take root and full control of the phone."),
		new Hole(21, "Master Key flaw", "Apps can change an installed app's code without breaking its signature."),
		new Hole(22, "Fake ID flaw", "Apps can pose as trusted apps with a forged certificate."),
	};

	public static int[] getHoleIds() {
		return new int[] {20, 21, 22};
	}

	public static boolean isDefenseHole(int id) {
		return id >= 20 && id <= 22;
	}

	/** The defense hole with this id; null for other ids. */
	public static Hole getHole(int id) {
		return isDefenseHole(id) ? HOLES[id - 20] : null;
	}

	public static class Hole {
		private final int id;
		private final String title;
		private final String summary;

		Hole(int id, String title, String summary) {
			this.id = id;
			this.title = title;
			this.summary = summary;
		}

		public String getTitle() {
			return title;
		}

		public String getSummary() {
			return summary;
		}

		public void setFixed(boolean fixed) {
			prefs().edit().putBoolean("fixed_" + id, fixed).apply();
		}

		public boolean isFixed() {
			return prefs().getBoolean("fixed_" + id, false);
		}

		private static SharedPreferences prefs() {
			return MobileDubaApplication.getInstance().getSharedPreferences("hole_defenses", 0);
		}
	}
}
