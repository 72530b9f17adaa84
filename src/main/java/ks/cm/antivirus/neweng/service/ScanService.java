/*
 * Creates one engine when the service is created and returns that same instance to every client
 * that binds.
 */
package ks.cm.antivirus.neweng.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the scan engine; binding returns it.
 */
public class ScanService extends Service {
	private ScanEngineStub engine;

	@Override
	public void onCreate() {
		super.onCreate();
		engine = new ScanEngineStub(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return engine;
	}
}
