// Stand-in for the Weibo SDK (not served): a web page to share (members named as the callers call them: c_3 id, d title, e description, a URL).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	public String a;
	public String c_3;
	public String d;
	public String e;
	public Bitmap thumb;

	public void a(Bitmap bitmap) {
		thumb = bitmap;
	}
}
