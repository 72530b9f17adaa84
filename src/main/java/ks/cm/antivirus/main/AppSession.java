package ks.cm.antivirus.main;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app session runs while at least one of our activities is started (ProcessMonitor drives
 * it); GlobalPref's app-session flag follows.
 */
public class AppSession {
	public interface SessionListener {
		void onSessionStarted();
		void onSessionStopped();
	}

	private static final AppSession INSTANCE = new AppSession();
	/**
	 * Copy-on-write, so a listener may add or remove listeners while being notified without a
	 * ConcurrentModificationException.
	 */
	private final List<SessionListener> listeners = new CopyOnWriteArrayList<SessionListener>();

	public static AppSession getInstance() {
		return INSTANCE;
	}

	public void addListener(SessionListener listener) {
		listeners.add(listener);
	}

	public void removeListener(SessionListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		// The flag is written before the listeners run, so they read the new state.
		GlobalPref.getInstance().setAppSessionStopped(false);
		for (SessionListener l : listeners) {
			l.onSessionStarted();
		}
	}

	public void stop() {
		// Same order as start: the flag first, then the listeners.
		GlobalPref.getInstance().setAppSessionStopped(true);
		for (SessionListener l : listeners) {
			l.onSessionStopped();
		}
	}
}
