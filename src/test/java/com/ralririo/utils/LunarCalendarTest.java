/*
 * Checks solar-to-lunar conversion across the 2023 lunar new year and in the leap fourth month of
 * 2020. It also checks that setYear recomputes the leap month and the month name list: 13 names
 * for 2020 and 12 for 2021.
 */
package com.ralririo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

	/**
	 * Takes a 1-based month and shifts it for Calendar's 0-based one. clear drops leftover fields,
	 * and noon keeps the instant well inside the day.
	 */
	private static Date solar(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d, 12, 0);
		return c.getTime();
	}

	@Test
	public void solarDatesConvertToTheLunarDate() {
		LunarCalendar newYear = new LunarCalendar(solar(2023, 1, 22));
		assertEquals(2023, newYear.getYear());
		assertEquals("正月", newYear.getMonthText());
		assertEquals("初一", newYear.getDayText());

		LunarCalendar beforeNewYear = new LunarCalendar(solar(2023, 1, 21));
		assertEquals(2022, beforeNewYear.getYear());
		assertEquals("腊月", beforeNewYear.getMonthText());
		assertEquals("三十", beforeNewYear.getDayText());

		LunarCalendar leap = new LunarCalendar(solar(2020, 5, 23));
		// A leap month reports the number of the month it repeats, 4, and isLeap tells it apart.
		assertEquals(4, leap.getMonth());
		assertTrue(leap.isLeap());
		assertEquals("闰四月", leap.getMonthText());
		assertEquals("初一", leap.getDayText());
	}

	@Test
	public void leapMonthsFollowTheYear() {
		LunarCalendar y = new LunarCalendar(solar(2020, 1, 1));
		y.setYear(2020);
		assertEquals(4, y.getLeapMonth());
		assertEquals(13, y.getMonthNames().length);
		// The leap month comes right after the month it repeats, at index 4 of the 13 names.
		assertEquals("闰四月", y.getMonthNames()[4]);
		y.setYear(2021);
		assertEquals(0, y.getLeapMonth());
		assertEquals(12, y.getMonthNames().length);
	}
}
