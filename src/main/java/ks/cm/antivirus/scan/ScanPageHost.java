package ks.cm.antivirus.scan;

/**
 * The screen that shows the pages; a page hands its "back" to it.
 */
public interface ScanPageHost {
	/**
	 * Called by a page to hand its back action to the host, which shows its own screen again.
	 */
	void goBack(int page);
}
