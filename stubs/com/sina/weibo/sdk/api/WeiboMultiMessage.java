// Stand-in for the Weibo SDK (not served): a text, image and web page share message (a text, b image, c_3 media object).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject a;
	public ImageObject b;
	public WebpageObject c_3;
}
