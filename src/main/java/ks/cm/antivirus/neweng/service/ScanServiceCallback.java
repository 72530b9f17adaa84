package ks.cm.antivirus.neweng.service;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Binding events reported by ScanServiceBindHelper; override what you need.
 */
public abstract class ScanServiceCallback {
	/**
	 * Called on the main thread, as ServiceConnection callbacks are.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	/** Right after onServiceConnected. */
	public void onServiceReady() {
	}

	/**
	 * The service's process went away. The binding remains, so onServiceConnected may come again.
	 */
	public void onServiceDisconnected(ComponentName name) {
	}

	/** The binding died (the service's process went away for good). */
	public void onServiceDied() {
	}

	/** The service answered without an engine. */
	public void onServiceLost() {
	}

	/** After unbind. */
	public void onServiceUnbound() {
	}

	/** bindService refused. */
	public void onBindingFailed() {
	}
}
