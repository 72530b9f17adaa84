package ks.cm.antivirus.main;

import android.content.Context;

/**
 * Records the time of an uncaught exception in GlobalPref, then hands it on to the handler that
 * was in place before.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final MyCrashHandler INSTANCE = new MyCrashHandler();
	private Thread.UncaughtExceptionHandler previous;

	public static MyCrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		register(context);
	}

	/** Installs the handler once; a second call would make it its own predecessor. */
	public synchronized void register(Context context) {
		// The check makes a repeat call do nothing, so the earlier handler stays as the one the
		// crash is passed on to.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The crash time is stored before delegating, because the previous handler may end the
		// process.
		GlobalPref.getInstance().setLastBugCrashTime(System.currentTimeMillis());
		// null when no handler was installed before register; the exception then goes no further
		// than this.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
