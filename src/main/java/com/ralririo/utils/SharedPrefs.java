/*
 * Saves and reads boolean flags in a private preferences file named prefName, opened again through
 * the application instance on every call.
 */
package com.ralririo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.privino.cake.MyApplication;

public class SharedPrefs {

	public static String prefName = "com.ralririo.cake.shareprefernce";

	public static boolean saveBoolean(String key, boolean value) {
		SharedPreferences settings = MyApplication.getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	public static boolean getBoolean(String key) {
		// A missing key reads as false.
		return getBooleanOrDefault(key, false);
	}

	public static boolean getBooleanOrDefault(String key, boolean defaultValue) {
		SharedPreferences settings = MyApplication.getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}
}
