/*
 * Sends library and app log messages to android.util.Log, with several spellings for each level
 * that all behave the same.
 */
package com.sina.sinavideo.util;

import android.util.Log;

/**
 * Log output of the libraries and the app, through android.util.Log.
 */
public class Logger {

	public static void log(String tag, String msg) {
		// String.valueOf turns a null message into the text "null", so a null never reaches Log.
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/**
	 * Same as i.
	 */
	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/**
	 * The throwable's stack trace is logged after the message at info level.
	 */
	public static void info(String tag, String msg, Throwable tr) {
		Log.i(tag, String.valueOf(msg), tr);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
