/*
 * Appends statistic log lines to a file in the app's private files directory, one line per call,
 * opening and closing the file each time. Write failures are logged and dropped, so a caller never
 * sees an exception.
 */
package com.sina.sinavideo.sdk.log;

import android.content.Context;

import com.sina.sinavideo.sdk.utils.VDLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Appends each statistic log line to sdk_statistic.log in the application's files directory.
 */
public final class LogWriter {

	private final File file;

	public LogWriter(Context context) {
		file = new File(context.getFilesDir(), "sdk_statistic.log");
	}

	/**
	 * Synchronized so that lines written from two threads cannot interleave in the file.
	 */
	public synchronized void write(String line) {
		// The true flag opens in append mode, and try-with-resources closes the writer even when
		// the write throws.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
			out.write(line + "\n");
		} catch (IOException e) {
			VDLog.error("LogWriter", "cannot write " + file, e);
		}
	}
}
