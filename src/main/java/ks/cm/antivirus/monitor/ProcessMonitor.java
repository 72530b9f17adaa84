package ks.cm.antivirus.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import ks.cm.antivirus.main.AppSession;
import ks.cm.antivirus.main.GlobalPref;

/**
 * Counts the started activities of the process: the first start begins the app session, the
 * last stop ends it.
 */
public class ProcessMonitor implements Application.ActivityLifecycleCallbacks {
	private static final ProcessMonitor INSTANCE = new ProcessMonitor();
	/**
	 * The number of activities between onActivityStarted and onActivityStopped. It is only touched
	 * from lifecycle callbacks, which run on the main thread.
	 */
	private int started;

	public static ProcessMonitor getInstance() {
		return INSTANCE;
	}

	/** context: the Application. */
	public void attach(Context context) {
		// Reset before registering so that counting starts from zero.
		started = 0;
		((Application) context).registerActivityLifecycleCallbacks(this);
	}

	/** A service process shows no activity, so its session starts stopped. */
	public void start() {
		GlobalPref.getInstance().setAppSessionStopped(true);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Post-increment: the session starts only on the step from 0 to 1. A second activity
		// starting takes the count from 1 to 2 and does nothing.
		if (started++ == 0) {
			AppSession.getInstance().start();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// The session stops only on the step from 1 to 0. Moving between activities starts the new
		// one before the old one stops, so the session continues.
		if (--started == 0) {
			AppSession.getInstance().stop();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
