/*
 * Sends the SDK's log calls to android.util.Log, each method passing its tag and message straight
 * through.
 */
package com.sina.sinavideo.sdk.utils;

import android.util.Log;

/**
 * The SDK's log calls, written to android.util.Log.
 */
public final class VDLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Same output as d; both spellings exist so that either call compiles.
	 */
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * Passes the throwable to Log so its stack trace appears after the message.
	 */
	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
