package com.drarivik.common.kinfoc;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.common.util.KInfocPathHelper;

/**
 * Test helper: a loopback report server on a free port. start() copies the assets and rewrites
 * the data-dir kctrl.dat (the file KInfocClient reads) to point at it. Each received line is
 * "table data"; await(table, ms) returns the data of the next not yet consumed line of that
 * table, or null on timeout; lines(table) gives every line received for it so far.
 */
public class ReportCapture {

	private final ServerSocket server;
	private final List<String[]> all = new ArrayList<>();
	private final List<String[]> pending = new ArrayList<>();

	private ReportCapture(ServerSocket server) {
		this.server = server;
	}

	public static ReportCapture start(Context context) {
		try {
			AssetCopier.copyAssets(context);
			AssetCopier.copied = true;
			// Port 0 lets the system pick a free port, and binding to loopback keeps the server
			// reachable only from this machine.
			final ReportCapture c = new ReportCapture(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
			// Written after copyAssets, so a kctrl.dat from the asset copy, if any, cannot
			// overwrite the test port.
			FileWriter w = new FileWriter(new File(KInfocPathHelper.getDataDir(context), "kctrl.dat"));
			w.write("[server]\nhost=127.0.0.1\nport=" + c.server.getLocalPort() + "\n");
			w.close();
			new Thread() {
				public void run() {
					try {
						while (true) {
							// One connection is served at a time and read until the client closes
							// it. Each line splits at its first space, and a line without a space
							// gives empty data.
							try (Socket s = c.server.accept()) {
								BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
								for (String line; (line = r.readLine()) != null; ) {
									int i = line.indexOf(' ');
									c.add(i < 0 ? new String[] {line, ""} : new String[] {line.substring(0, i), line.substring(i + 1)});
								}
							}
						}
					} catch (Exception e) {
						// closed by stop()
					}
				}
			}.start();
			return c;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private synchronized void add(String[] line) {
		all.add(line);
		pending.add(line);
		notifyAll();
	}

	public synchronized String await(String table, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			for (String[] l : pending) {
				if (l[0].equals(table)) {
					// Removing during the for-each is only safe because the method returns at once
					// and iteration stops.
					pending.remove(l);
					return l[1];
				}
			}
			// The deadline is fixed once, so wakeups for other tables shorten the remaining wait
			// but never extend it.
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				// An interrupt counts as a timeout, and the thread's interrupt flag is not
				// restored.
				return null;
			}
		}
	}

	/**
	 * Reads every line received, whether or not await() has consumed it.
	 */
	public synchronized List<String> lines(String table) {
		List<String> result = new ArrayList<>();
		for (String[] l : all) {
			if (l[0].equals(table)) {
				result.add(l[1]);
			}
		}
		return result;
	}

	public void stop() {
		try {
			server.close();
		} catch (Exception e) {
		}
	}
}
