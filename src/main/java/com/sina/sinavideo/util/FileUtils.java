/*
 * File helpers for the cache and log files, covering the cache location choice, creation with
 * parent directories, and deletion by path.
 */
package com.sina.sinavideo.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	/**
	 * Whether caches go to external storage; they stay in the app's own cache directory.
	 */
	public static boolean useExternalCache() {
		return false;
	}

	/**
	 * Creates the file and its parent directories; true when the file can be written.
	 */
	public static boolean prepareFile(File file) {
		File parent = file.getParentFile();
		// Fails when the parent is missing and mkdirs cannot create it.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			return false;
		}
		try {
			if (!file.exists()) {
				// The result is ignored because canWrite below decides the answer, including when
				// another caller created the file first.
				file.createNewFile();
			}
		} catch (IOException e) {
			return false;
		}
		return file.canWrite();
	}

	public static boolean deleteFile(String path) {
		// A null path gives false without touching the file system.
		return path != null && new File(path).delete();
	}
}
