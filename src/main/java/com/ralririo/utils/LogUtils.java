/*
 * Logs at Android error level only while the static enabled flag is true; logLong sends every
 * chunk of a long message through logError.
 */
package com.ralririo.utils;

import android.util.Log;

public class LogUtils {
	public static boolean enabled = true;

	public static void logError(String tag, String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}

	public static void logLong(String logContent, int showLength, String tag) {
		if (logContent.length() > showLength) {
			String show = logContent.substring(0, showLength);
			logError(tag, show);
			// For 2500 characters and showLength 1000: characters 0–999 are logged, the remaining
			// 1500 recurse, another 1000 are logged, and the else branch logs the last 500.
			if ((logContent.length() - showLength) > showLength) {
				String partLog = logContent.substring(showLength, logContent.length());
				logLong(partLog, showLength, tag);
			} else {
				String printLog = logContent.substring(showLength, logContent.length());
				logError(tag, printLog);
			}
		} else {
			logError(tag, logContent);
		}
	}
}
