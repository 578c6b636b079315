// Stand-in for the Weibo SDK (not served): a text to share (g is the text, as the callers call it).
package com.sina.weibo.sdk.api;

public class TextObject {
	public String g;
}
