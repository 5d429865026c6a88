/*
 * Parses a date string with a format pattern built fresh on every call.
 */
package com.sina.sinavideotv;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

	/**
	 * A new SimpleDateFormat per call avoids sharing a formatter between callers. Text that does
	 * not match throws ParseException to the caller.
	 */
	public static Date parseDate(String text, String format) throws ParseException {
		DateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.parse(text);
	}
}
