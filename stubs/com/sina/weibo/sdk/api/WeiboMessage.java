// Stand-in for the Weibo SDK (not served): a single-object share message (a is the media object).
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public WebpageObject a;
}
