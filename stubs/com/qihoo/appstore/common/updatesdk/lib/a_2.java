// Stand-in for the app-store update SDK's update helper (not served), called as a_2: a() the instance, a(Context, int) init with a theme colour, a(boolean) debug mode, a(String, boolean, long) auto update; a plain stand-in that never finds an update.
package com.qihoo.appstore.common.updatesdk.lib;

import android.content.Context;

public class a_2 {
	private static final a_2 instance = new a_2();

	public static a_2 a() {
		return instance;
	}

	public void a(Context context, int themeColor) {
	}

	public void a(boolean debug) {
	}

	public void a(String packageName, boolean silent, long interval) {
	}
}
