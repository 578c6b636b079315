// Stand-in for the Weibo SDK (not served): a multi-message share request (a transaction id, b message).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
	public String a;
	public WeiboMultiMessage b;
}
