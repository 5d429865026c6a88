/*
 * Singleton helper that builds paths under the files directory of AppContext's appContext and
 * creates directories and files there. Failures come back as false from createNewFileAndParentDir,
 * or as a VDIOException from getDirectory and createFile.
 */
package com.sina.sinavideo.core.v2.util;

import java.io.File;
import java.io.IOException;

/**
 * Files under the app's own files directory.
 */
public class VDFileUtil {

	private static final VDFileUtil INSTANCE = new VDFileUtil();

	public static class VDIOException extends Exception {

		private static final long serialVersionUID = 1L;

		public VDIOException(String message) {
			super(message);
		}
	}

	public static VDFileUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * The files directory, ending with a separator.
	 */
	public String getRootPath() {
		// Needs AppContext to be set first, because a null appContext throws NullPointerException
		// here.
		return AppContext.getInstance().appContext.getFilesDir().getAbsolutePath() + "/";
	}

	public boolean createNewFileAndParentDir(File file) {
		File parent = file.getParentFile();
		try {
			// createNewFile returns false when the file already exists, so an existing file also
			// gives false, as does a parent that cannot be made or an IOException.
			return (parent.exists() || parent.mkdirs()) && file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The directory of that name under the root, created when missing.
	 */
	public String getDirectory(String name) throws VDIOException {
		File dir = new File(getRootPath() + name);
		// An existing directory is reused. A plain file of that name is not a directory, so mkdirs
		// fails and the exception is thrown.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new VDIOException("cannot create " + dir);
		}
		return dir.getAbsolutePath();
	}

	public File createFile(String path) throws VDIOException {
		File file = new File(path);
		// An existing path, even a directory, is returned unchanged without any check of its kind.
		if (!file.exists() && !createNewFileAndParentDir(file)) {
			throw new VDIOException("cannot create " + path);
		}
		return file;
	}
}
