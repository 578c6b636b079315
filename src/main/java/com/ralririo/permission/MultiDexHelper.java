package com.ralririo.permission;

import android.app.Application;

/**
 * Secondary dex loading. Android 5.0 and later load every dex file of the APK themselves, so
 * there is nothing left to install on them.
 */
final class MultiDexHelper {

	private MultiDexHelper() {
	}

	static void install(Application application) {
	}
}
