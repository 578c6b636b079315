package com.fenvatix.common.util;

/**
 * Numbers written in Chinese numerals (the weekday of 周一 .. 周六).
 */
public class NumberUtils {

	private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

	/** 0..99 in Chinese numerals, e.g. 3 -> 三, 10 -> 十, 25 -> 二十五; other values in digits. */
	public static String toChineseNumber(int number) {
		if (number < 0 || number > 99)
			return String.valueOf(number);
		if (number < 10)
			return DIGITS[number];
		int tens = number / 10, ones = number % 10;
		return (tens > 1 ? DIGITS[tens] : "") + "十" + (ones > 0 ? DIGITS[ones] : "");
	}
}
