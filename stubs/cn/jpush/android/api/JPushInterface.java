// Stand-in for the JPush SDK (not served): init gives this device its registration id and broadcasts it as the SDK does; no push is delivered.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
	public static final String EXTRA_RICHPUSH_FILE_PATH = "cn.jpush.android.FILE_PATH";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_RICHPUSH_HTML_PATH = "cn.jpush.android.HTML_PATH";
	public static final String EXTRA_RICHPUSH_HTML_RES = "cn.jpush.android.HTML_RES";

	public static void setDebugMode(boolean debug) {
	}

	/** Registers the device: the REGISTRATION broadcast, to the app's receiver, carries its id. */
	public static void init(Context context) {
		Intent registered = new Intent(ACTION_REGISTRATION_ID);
		registered.addCategory(context.getPackageName());
		registered.setPackage(context.getPackageName());
		registered.putExtra(EXTRA_REGISTRATION_ID, getRegistrationID(context));
		context.sendBroadcast(registered);
	}

	/** The device's registration id: derived from the app and the device's ANDROID_ID, the same on every start. */
	public static String getRegistrationID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes((context.getPackageName() + androidId).getBytes()).toString().replace("-", "").substring(0, 14);
	}

	public static void stopPush(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
