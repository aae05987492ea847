package com.torviza.uitl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show and send them: texts in the device's time zone, times in milliseconds.
 */
public class DateUtil {

	/** The time millis as text in the given pattern, e.g. "yyyy-MM-dd HH:mm". */
	public static String showDate(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/** A birthday typed or picked as "y-M-d" (e.g. 1985-3-7) in milliseconds; 0 if it can't be read. */
	public static long birthdayToLong(String text) {
		return birthdayToLong("yyyy-M-d", text);
	}

	/** The text read with the given pattern, in milliseconds; 0 if it can't be read. */
	public static long birthdayToLong(String pattern, String text) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * The age in whole years today of someone born at the given "yyyy-MM-dd HH:mm:ss" time; 0 if the
	 * text can't be read or lies in the future.
	 */
	public static int getAge(String birthday) {
		long millis = birthdayToLong("yyyy-MM-dd HH:mm:ss", birthday);
		if (millis == 0) {
			return 0;
		}
		Calendar born = Calendar.getInstance();
		born.setTimeInMillis(millis);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		return age < 0 ? 0 : age;
	}
}
