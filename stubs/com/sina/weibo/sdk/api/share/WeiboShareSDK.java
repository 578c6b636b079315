// Stand-in for the Weibo SDK (not served): the share API factory. The Weibo app is not installed here: registering fails and nothing is sent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public class WeiboShareSDK {

	public static d a(Context context, String appKey) {
		return new d() {
			public boolean d() {
				return false;
			}

			public boolean b() {
				return false;
			}

			public int c() {
				return 0;
			}

			public boolean a(Activity activity, SendMessageToWeiboRequest request) {
				return false;
			}

			public boolean a(Activity activity, SendMultiMessageToWeiboRequest request) {
				return false;
			}
		};
	}
}
