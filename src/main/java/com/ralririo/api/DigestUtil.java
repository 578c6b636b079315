/*
 * Hashes the UTF-8 bytes of text with MD5 and writes the 16 digest bytes as 32 lower-case hex
 * characters.
 */
package com.ralririo.api;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signing hash: MD5 of the UTF-8 text, as lower-case hex.
 */
public final class DigestUtil {

	private DigestUtil() {
	}

	public static String digest(String text) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] bytes;
		try {
			bytes = md.digest(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// An encoding failure is rethrown as the one checked exception callers already handle.
			throw new NoSuchAlgorithmException(e.getMessage());
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff makes each byte 0..255, so -1 prints as "ff" rather than a
			// sign-extended value.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
