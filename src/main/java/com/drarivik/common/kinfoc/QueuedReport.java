/*
 * Holds one pending report's table name and data line, plus the queue that created it.
 */
package com.drarivik.common.kinfoc;

class QueuedReport {
	
	final KInfocReportQueue owner;

	public String table;
	
	public String data;
	
	public QueuedReport(KInfocReportQueue _owner, String _table, String _data) {
		owner = _owner;
		table = _table;
		data = _data;
	}

}
