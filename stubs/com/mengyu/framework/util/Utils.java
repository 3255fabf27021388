// Working replacement of the mengyu UI/HTTP framework's Utils: text and date helpers.
package com.mengyu.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** Null or blank. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** The date in the pattern; "" for null. */
	public static String dateToString(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/** The text read with the pattern; null when empty or unparsable. */
	public static Date getDateByStr(String str, String pattern) {
		if (isEmpty(str)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 星期日..星期六; "" for null. */
	public static String getWeekOfDate(Date date) {
		if (date == null) {
			return "";
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** The day that many days from the date, as yyyy-MM-dd. */
	public static String getBeforeOrAfterDay(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, days);
		return dateToString(c.getTime(), "yyyy-MM-dd");
	}

	/** Whole years from the birthday to today; 0 for null. */
	public static int diffYear(Date birthday) {
		if (birthday == null) {
			return 0;
		}
		Calendar b = Calendar.getInstance();
		b.setTime(birthday);
		Calendar n = Calendar.getInstance();
		int years = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		if (n.get(Calendar.MONTH) * 32 + n.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.MONTH) * 32
				+ b.get(Calendar.DAY_OF_MONTH)) {
			years--;
		}
		return years;
	}
}
