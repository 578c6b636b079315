/*
 * Inflates a whole gzip byte array in memory and returns the unpacked bytes.
 */
package com.fenvatix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks gzip-compressed bytes.
 */
public class ZipUtil {

	/**
	 * @throws IOException when the bytes are not gzip data
	 */
	public static byte[] decompress(byte[] data) throws IOException {
		// The gzip header is read here, so bytes that are not gzip fail before the copy loop
		// starts.
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// The stream is closed even when corrupt data throws partway through the read.
			in.close();
		}
		return out.toByteArray();
	}
}
