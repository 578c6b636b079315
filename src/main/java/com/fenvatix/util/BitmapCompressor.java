package com.fenvatix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap scaling and JPEG compression.
 */
public class BitmapCompressor {
	/** The longer side of a bitmap made by compress(Bitmap). */
	private static final int MAX_SIDE = 480;

	/** The bitmap as JPEG bytes at the given quality (0-100). */
	public static byte[] compress(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	/** A copy scaled down so that its longer side is at most 480 pixels. */
	public static Bitmap compress(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = Math.min(1f, (float) MAX_SIDE / Math.max(width, height));
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}

	/**
	 * Decodes the image at uri. With needOriginal the full size is tried first; otherwise (or on
	 * failure) it is sampled down to about maxWidth x maxHeight, or to 300x300 for a thumbnail
	 * without a size. Returns null when the image cannot be read.
	 */
	public static Bitmap decodeBitmap(Context context, Uri uri, boolean thumbnail, int maxWidth, int maxHeight,
			boolean needOriginal) {
		try {
			if (needOriginal) {
				try {
					Bitmap bitmap = decode(context, uri, null);
					if (bitmap != null) {
						return bitmap;
					}
				} catch (OutOfMemoryError e) {
				}
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			decode(context, uri, opts);
			opts.inJustDecodeBounds = false;
			if (maxWidth <= 0 || maxHeight <= 0) {
				maxWidth = thumbnail ? 300 : 1024;
				maxHeight = maxWidth;
			}
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
				sample *= 2;
			}
			opts.inSampleSize = sample;
			return decode(context, uri, opts);
		} catch (IOException e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options opts) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}
}
