package com.drararo.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** Null when the text does not match the pattern. */
	public static Date parse(String text, String pattern) {
		try {
			// A new format for each call, since SimpleDateFormat is not thread-safe. It uses the
			// default locale and time zone.
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** a - b in whole units: 'm' minutes, 's' seconds, otherwise milliseconds. */
	public static long diff(Date a, Date b, char unit) {
		long ms = a.getTime() - b.getTime();
		if (unit == 'm')
			return ms / 60000L;
		if (unit == 's')
			return ms / 1000L;
		return ms;
	}
}
