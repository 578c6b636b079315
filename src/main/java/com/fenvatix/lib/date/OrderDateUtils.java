package com.fenvatix.lib.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Delivery dates of orders: the server's "yyyy-MM-dd" text and the weekday shown beside it.
 */
public class OrderDateUtils {
	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** Null for an empty or unreadable text. */
	public static Date parseDate(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	public static String formatWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
	}
}
