package com.drarivik.common.kinfoc;

import java.io.File;

class FileHelper {

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	static void deletePath(String path) {
		File file = new File(path);
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		// Children go first because a directory must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deletePath(child.getPath());
			}
		}
		file.delete();
	}
}
