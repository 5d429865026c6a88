/*
 * Formats a play time in milliseconds for display.
 */
package com.sina.sinavideo.util;

import java.util.Locale;

public class TimeFormatter {

	/**
	 * A play time in milliseconds as mm:ss, or h:mm:ss from one hour on.
	 */
	public static String formatTime(long millis) {
		// Negative input is clamped to 0, so it shows "00:00".
		long seconds = Math.max(0, millis / 1000);
		// For example 3,725,000 ms is 3725 s: h=1, m=2, s=5, giving "1:02:05". 65,000 ms gives
		// "01:05", and minutes are not capped below an hour.
		long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
				: String.format(Locale.US, "%02d:%02d", m, s);
	}
}
