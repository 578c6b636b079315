package com.fenvatix.util;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Text in a data stream: the length of its UTF-8 bytes as an int, then the bytes.
 */
public class DataStreamStrings {

	public static String readString(DataInputStream in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes, "UTF-8");
	}

	public static void writeString(ExtDataOutputStream out, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		out.writeInt(bytes.length);
		out.write(bytes);
	}
}
