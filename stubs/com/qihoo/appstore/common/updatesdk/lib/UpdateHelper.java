// Stand-in for the app-store update SDK (not served): a plain stand-in that never finds an update.
package com.qihoo.appstore.common.updatesdk.lib;

import android.content.Context;

public class UpdateHelper {
	private static final UpdateHelper instance = new UpdateHelper();

	public static UpdateHelper getInstance() {
		return instance;
	}

	public void init(Context context, int themeColor) {
	}

	public void setDebugMode(boolean debug) {
	}

	public void autoUpdate(String packageName, boolean silent, long interval) {
	}
}
