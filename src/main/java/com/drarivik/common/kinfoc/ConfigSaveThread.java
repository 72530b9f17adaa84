/*
 * When started, runs CommonConfig.save(Boolean.TRUE) on its own thread and keeps a reference to
 * its owner.
 */
package com.drarivik.common.kinfoc;

import ks.cm.antivirus.common.CommonConfig;

class ConfigSaveThread extends Thread {
	
	final KInfocConfigSaver owner;
	
	ConfigSaveThread(KInfocConfigSaver _owner) {
		owner = _owner;
	}

	public void run() {
		CommonConfig.save(Boolean.TRUE);
	}

}
