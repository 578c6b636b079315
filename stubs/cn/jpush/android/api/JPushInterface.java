// Stand-in for the JPush SDK (not served): a plain stand-in that registers nothing and delivers no push.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
