/*
 * Supplies the device id, Android release, device model and formatted time stamps that go into the
 * statistic log lines.
 */
package com.sina.sinavideo.sdk.utils;

import android.os.Build;

import com.sina.sinavideo.sdk.log.LogConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device fields and time stamps of the statistic log lines.
 */
public final class SystemUtils {

	/** The device id the application set in LogConfig. */
	public static String getDeviceId() {
		return LogConfig.deviceId;
	}

	public static String getSystemVersion() {
		// Build.VERSION.RELEASE is the user-visible Android version string, not the API level.
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceType() {
		return Build.MODEL;
	}

	/** With full, date and milliseconds ("yyyy-MM-dd HH:mm:ss.SSS"); otherwise "HH:mm:ss". */
	public static String formatTime(long time, boolean full) {
		// A new SimpleDateFormat on each call, because that class is not safe to share between
		// threads. It uses the device's default time zone, and Locale.CHINA fixes the symbols
		// used.
		return new SimpleDateFormat(full ? "yyyy-MM-dd HH:mm:ss.SSS" : "HH:mm:ss", Locale.CHINA)
				.format(new Date(time));
	}
}
