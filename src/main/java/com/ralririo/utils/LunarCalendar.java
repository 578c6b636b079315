package com.ralririo.utils;

import android.icu.util.ChineseCalendar;

import java.util.Date;

/**
 * A date of the Chinese lunar calendar: year (numbered like the solar year it starts in), month
 * 1-12, day 1-30, and whether the month is the year's leap month. The conversion and the month
 * lengths come from the platform's ChineseCalendar.
 */
public class LunarCalendar {
	/** Chinese extended year minus the solar year in which that lunar year starts. */
	private static final int YEAR_OFFSET = 2637;
	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_NAMES = { "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
			"十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
			"廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十" };

	private int year;
	private int month;
	private int day;
	private boolean leap;

	/** Today. */
	public LunarCalendar() {
		this(new Date());
	}

	/** The lunar date of the given solar date. */
	public LunarCalendar(Date date) {
		ChineseCalendar calendar = new ChineseCalendar(date);
		year = calendar.get(ChineseCalendar.EXTENDED_YEAR) - YEAR_OFFSET;
		month = calendar.get(ChineseCalendar.MONTH) + 1;
		day = calendar.get(ChineseCalendar.DAY_OF_MONTH);
		leap = calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
	}

	private static ChineseCalendar firstDay(int year, int month, boolean leap) {
		ChineseCalendar calendar = new ChineseCalendar();
		calendar.clear();
		calendar.set(ChineseCalendar.EXTENDED_YEAR, year + YEAR_OFFSET);
		calendar.set(ChineseCalendar.MONTH, month - 1);
		calendar.set(ChineseCalendar.IS_LEAP_MONTH, leap ? 1 : 0);
		calendar.set(ChineseCalendar.DAY_OF_MONTH, 1);
		return calendar;
	}

	/** The month (1-12) that this year repeats as its leap month, or 0 when it has none. */
	public int getLeapMonth() {
		ChineseCalendar calendar = firstDay(year, 1, false);
		for (int i = 0; i < 13; i++) {
			if (calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
				return calendar.get(ChineseCalendar.MONTH) + 1;
			}
			calendar.add(ChineseCalendar.MONTH, 1);
		}
		return 0;
	}

	/** 29 or 30: the length of the set month. */
	public int getDaysInMonth() {
		return firstDay(year, month, leap && getLeapMonth() == month).getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
	}

	/** For example 正月, 闰四月, 腊月. */
	public String getMonthText() {
		return (leap ? "闰" : "") + MONTH_NAMES[month - 1] + "月";
	}

	/** For example 初一, 十五, 三十. */
	public String getDayText() {
		return DAY_NAMES[day - 1];
	}

	/** The names of this year's months in order, the leap month after the month it repeats. */
	public String[] getMonthNames() {
		int leapMonth = getLeapMonth();
		String[] names = new String[leapMonth > 0 ? 13 : 12];
		int slot = 0;
		for (int i = 0; i < 12; i++) {
			names[slot++] = MONTH_NAMES[i] + "月";
			if (i + 1 == leapMonth) {
				names[slot++] = "闰" + MONTH_NAMES[i] + "月";
			}
		}
		return names;
	}

	public String[] getDayNames() {
		return DAY_NAMES.clone();
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public boolean isLeap() {
		return leap;
	}

	public void setLeap(boolean leap) {
		this.leap = leap;
	}
}
