/*
 * Process-wide singleton that buffers table/line report pairs and later hands them to KInfocClient
 * on a background thread. flush starts a thread that pulls up to 200 reports through the
 * synchronized poll, newest first, and passes each one to dispatch. When poll finds the list empty
 * or absent, or disable is called, enabled becomes false and later enqueue calls are dropped for
 * the rest of the instance's life.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.main.MobileDubaApplication;

public class KInfocReportQueue {
	
	private static KInfocReportQueue instance = null;
	
	private List<QueuedReport> reports = null;
	
	private boolean enabled = true;
	
	private KInfocReportQueue() {
		;
	}
	
	public synchronized static KInfocReportQueue getInstance() {
		if (null == instance) {
			instance = new KInfocReportQueue();
		}
		return instance;
	}
	
	public synchronized void disable() {
		enabled = false;
	}
	
	public synchronized void enqueue(String _table, String _reportLine) {
		if (!enabled)
			return;
		if (TextUtils.isEmpty(_table))
			return;
    	if (TextUtils.isEmpty(_reportLine))
    		return;
    	if (null == reports) {
    		reports = new ArrayList<QueuedReport>();
    	}
    	QueuedReport report = new QueuedReport(this, _table, _reportLine);
    	reports.add(report);
	}
	
	public synchronized void flush() {
		if (null != reports) {
			if (!reports.isEmpty()) {
				// More than 200 queued reports leaves the extra ones in the list. Overlapping
				// flushes each take distinct reports, because poll removes them under the lock.
				new Thread() {
					public void run() {
						int i;
						for (i=0; i<200; ++i) {
							QueuedReport report = poll();
							if (null == report) {
								break;
							} else {
								dispatch(report);
							}
						}
					}
					
				}.start();
			}
		}
	}
	
	final synchronized QueuedReport poll() {
		QueuedReport result = null;
		if (null == reports) {
			enabled = false;
		} else {
			int count = reports.size();
			if (count > 0) {
				// Removing from the end sends reports in reverse order of enqueue.
				result = reports.remove(count - 1);
			} else {
				enabled = false;
			}
		}
		return result;
	}
	
	final void dispatch(QueuedReport report) {
		if (null == report) {
			return;
		}
		if (TextUtils.isEmpty(report.table)) {
			return;
		} 
		if (TextUtils.isEmpty(report.data)) {
			return;
		}
    	// dispatch runs on the worker thread outside the queue lock.
    	Context context = MobileDubaApplication.getInstance().getApplicationContext();
    	if (null == context) {
    		return;
    	}
    	// These two table names trigger the client's own main-data and install reports and ignore
    	// report.data. Any other table sends its data line as is.
    	if ("cmslite_maindata".equals(report.table)) {
    		KInfocClient.getInstance(context).reportMainData();
    	} else if ("cmslite_install".equals(report.table)) {
    		KInfocClient.getInstance(context).reportInstall();
    	} else {
    		KInfocClient.getInstance(context).reportData(report.table, report.data);
    	}
	}
	
}
