// Stand-in for the Weibo SDK (not served): a single-message share request (a transaction id, b message).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest {
	public String a;
	public WeiboMessage b;
}
