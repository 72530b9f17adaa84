package ks.cm.antivirus;

/**
 * Process-wide start-up hook. On this host the application itself does every start-up step
 * (language, process role, version check, reports), so there is nothing left to do here.
 */
public class AppInitializer {
	private static final AppInitializer INSTANCE = new AppInitializer();

	public static AppInitializer getInstance() {
		return INSTANCE;
	}

	/**
	 * Does nothing. The application runs the start-up steps listed above.
	 */
	public void start() {
	}
}
