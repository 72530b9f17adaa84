/*
 * Builds report lines from device facts and queues them for sending. One shared instance keeps the
 * application context and the report type that report() puts first. send copies the assets on
 * first use, reads the server from the copied config, writes one line per connection and then
 * closes it. Any exception is logged and the line is dropped, with no retry.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ks.cm.antivirus.common.util.KInfocPathHelper;

/**
 * Sends report lines to the server named in the data-dir copy of kctrl.dat ([server] host, port):
 * one TCP connection per line "table data\n", sent in order on one background thread.
 */
public class KInfocClient {

	/**
	 * One worker thread, so lines go out in call order and never in parallel.
	 */
	private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
	private static KInfocClient instance;

	private Context context;
	private long reportType;

	public static synchronized KInfocClient getInstance(Context context) {
		if (instance == null) {
			instance = new KInfocClient();
		}
		// Replaced on every call, and always with the application context.
		instance.context = context.getApplicationContext();
		return instance;
	}

	public static void flushPending() {
		KInfocReportQueue.getInstance().flush();
	}

	public void setReportType(long type) {
		reportType = type;
	}

	/**
	 * With report type 3 the line reads "cmslite_active type=3&ver=...&uuid=...&mcc=...&net=...".
	 */
	public void report() {
		reportData("cmslite_active", "type=" + reportType + "&" + deviceLine());
	}

	public void reportMainData() {
		reportData("cmslite_maindata", deviceLine());
	}

	public void reportInstall() {
		reportData("cmslite_install", deviceLine());
	}

	private String deviceLine() {
		return "ver=" + KInfocDeviceInfo.getAppVersionCode(context, KInfocClient.class)
				+ "&uuid=" + KInfocDeviceInfo.getDeviceIdPadded16(context)
				+ "&mcc=" + KInfocDeviceInfo.getMcc(context)
				+ "&net=" + KInfocDeviceInfo.getNetworkType(context);
	}

	public void reportData(final String table, final String data) {
		// Captured now, so the queued task uses the context set at call time.
		final Context ctx = context;
		SENDER.execute(new Runnable() {
			public void run() {
				send(ctx, table, data);
			}
		});
	}

	private static void send(Context ctx, String table, String data) {
		try {
			// The flag only ever takes the copy result, so a failed copy is tried again on the
			// next send.
			if (!AssetCopier.copied) {
				AssetCopier.copied = AssetCopier.copyAssets(ctx);
			}
			IniConfig config = new IniConfig(KInfocPathHelper.getDataDir(ctx) + File.separator + "kctrl.dat");
			try (Socket s = new Socket(config.getString("server", "host", null), config.getInt("server", "port", 0))) {
				s.getOutputStream().write((table + " " + data + "\n").getBytes("UTF-8"));
			}
		} catch (Exception e) {
			Log.w("KInfocClient", "report not sent: " + table + " " + e);
		}
	}
}
