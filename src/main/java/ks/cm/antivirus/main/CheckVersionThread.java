/*
 * Runs a version check off the calling thread, handing the stored preferences and context to
 * checkVersion.
 */
package ks.cm.antivirus.main;

import android.content.Context;

class CheckVersionThread extends Thread {
	final GlobalPref pref;
	final Context context;
	
	CheckVersionThread(GlobalPref pref, Context ctx) {
		this.pref = pref;
		this.context = ctx;
	}
	
	@Override
	public void run() {
		pref.checkVersion(context);
	}
}
