/*
 * Package-private wrapper over Android Base64 using NO_WRAP both ways, so encoded output has no
 * line breaks.
 */
package com.galtaria.crypto;

import android.util.Base64;

/**
 * Standard Base64 (no line breaks).
 */
final class Base64Codec {

	private Base64Codec() {
	}

	static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}

	static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
