// Stand-in for the Weibo SDK (not served): an image to share (b(Bitmap) sets it, as the callers call it).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public Bitmap image;

	public void b(Bitmap bitmap) {
		image = bitmap;
	}
}
