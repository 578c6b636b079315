package com.fenvatix.common.util;

import android.util.Base64;

/**
 * Text form of bytes for a request field: Base64 without line breaks (the friends list of
 * friend.add).
 */
public class StringCodec {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
