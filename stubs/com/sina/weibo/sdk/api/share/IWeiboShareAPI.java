// Stand-in for the Weibo SDK (not served): the share API (d registers and tells whether Weibo is there, b whether it supports the API, c its API level, a sends).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
	boolean d();

	boolean b();

	int c();

	boolean a(Activity activity, SendMessageToWeiboRequest request);

	boolean a(Activity activity, SendMultiMessageToWeiboRequest request);
}
