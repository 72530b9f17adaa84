package com.cmsecurity.lite.engine.io;

import java.io.File;

public class FileDeleter {
	/** Deletes the file after making it and its folder writable; true when it is gone. */
	public static boolean forceDelete(File file) {
		file.setWritable(true);
		if (file.getParentFile() != null) {
			file.getParentFile().setWritable(true);
		}
		// A file that was already gone also counts as deleted.
		return file.delete() || !file.exists();
	}
}
