/*
 * Static helpers with no shared state: copyStream moves bytes between streams, recycle frees a
 * bitmap's pixels once, and rotate returns a turned copy.
 */
package com.fenvatix.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and bitmap helpers.
 */
public class IoUtils {

	/**
	 * Copies in 4KB chunks until end of stream; neither stream is closed or flushed here, so the
	 * caller owns both.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	public static void recycle(Bitmap bitmap) {
		// The checks make null input or a second call do nothing.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** A copy of the bitmap turned by degrees (clockwise). */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The copy takes the rotated bounds, so a 100x50 bitmap turned 90 degrees comes out
		// 50x100.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
