// Stand-in for Umeng analytics (not served): a plain stand-in that records nothing. Besides the readable members the code calls a(Context, String[, String|Map]) for an event, a(String)/b(String) for a page's start/end, a(boolean) activity duration tracking, b(boolean) debug mode, c(Context) on killing the process.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static void reportError(Context context, Throwable error) {
	}

	public static void a(Context context, String eventId) {
	}

	public static void a(Context context, String eventId, String label) {
	}

	public static void a(Context context, String eventId, Map<String, String> map) {
	}

	public static void a(String page) {
	}

	public static void b(String page) {
	}

	public static void a(boolean track) {
	}

	public static void b(boolean debug) {
	}

	public static void c(Context context) {
	}
}
