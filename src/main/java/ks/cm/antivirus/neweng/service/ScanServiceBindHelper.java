/*
 * Wraps bindService for one named caller: bind creates the connection and maps each connection
 * event onto the matching ScanServiceCallback method, and unbind releases it. A refused bind logs
 * the caller, clears the connection and reports onBindingFailed.
 */
package ks.cm.antivirus.neweng.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.drarivik.utils.log.DebugMode;

/**
 * Binds ScanService for one caller and turns the connection events into ScanServiceCallback calls.
 */
public class ScanServiceBindHelper {
	private final String caller;
	private Context context;
	private ScanServiceCallback callback;
	private ServiceConnection connection;

	public ScanServiceBindHelper(String caller) {
		this.caller = caller;
	}

	public void bind(Context context, final ScanServiceCallback callback) {
		this.context = context;
		this.callback = callback;
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				callback.onServiceConnected(name, service);
				// onServiceReady always follows onServiceConnected within the same event.
				callback.onServiceReady();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				callback.onServiceDisconnected(name);
			}

			@Override
			public void onBindingDied(ComponentName name) {
				callback.onServiceDied();
			}

			@Override
			public void onNullBinding(ComponentName name) {
				callback.onServiceLost();
			}
		};
		if (!context.bindService(new Intent(context, ScanService.class), connection, Context.BIND_AUTO_CREATE)) {
			DebugMode.log("ScanServiceBindHelper", caller + " cannot bind the scan service");
			// Clearing the connection makes a later unbind a no-op.
			connection = null;
			callback.onBindingFailed();
		}
	}

	public void unbind() {
		if (connection != null) {
			context.unbindService(connection);
			// Nulling the connection lets unbind run only once per bind, so onServiceUnbound fires
			// once.
			connection = null;
			callback.onServiceUnbound();
		}
	}
}
