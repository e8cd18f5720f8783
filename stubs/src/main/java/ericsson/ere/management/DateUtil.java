/*
 * Stand-in for the rating engine's date helper (outside code, not served), written from its caller
 * cmg.stdapp.ere.EREPool. Dates are text in the pattern yyyyMMdd'T'HHmmssSSS, the one the caller uses.
 */
package ericsson.ere.management;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	private static final String PATTERN = "yyyyMMdd'T'HHmmssSSS";

	public static String format(Date date) {
		return new SimpleDateFormat(PATTERN).format(date);
	}

	public static Calendar dateToCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/** Reads the pattern, or digits alone as milliseconds since the epoch. */
	public static Calendar stringToCalendar(String text) throws ParseException {
		if (text.matches("\\d+")) {
			return dateToCalendar(new Date(Long.parseLong(text)));
		}
		SimpleDateFormat format = new SimpleDateFormat(PATTERN);
		format.setLenient(false);
		return dateToCalendar(format.parse(text));
	}
}
