/*
 * Collects text fields and files for a multipart/form-data upload and turns them into one byte
 * array in build; the HttpEntity methods serve that array. build has to run after the last add and
 * before sending, since until then the body is empty with length 0.
 */
package com.fenvatix.net.http;

import android.content.Context;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A multipart/form-data body: text fields and files, written out by build().
 */
public class MultipartBody extends AbstractHttpEntity {
	private final String charset;
	private final String boundary;
	private final ArrayList<String[]> fields = new ArrayList<String[]>();
	private final ArrayList<String[]> files = new ArrayList<String[]>();
	private byte[] content = new byte[0];

	private MultipartBody(String charset) {
		this.charset = charset;
		// Hex of the clock in millis and nanos, so each body gets its own separator.
		this.boundary = "----" + Long.toHexString(System.currentTimeMillis()) + Long.toHexString(System.nanoTime());
		setContentType("multipart/form-data; charset=" + charset + ";boundary=" + boundary);
	}

	public static MultipartBody create(String charset, Context context) {
		return new MultipartBody(charset);
	}

	public void addField(String name, String value) {
		// A null value is sent as an empty field.
		fields.add(new String[] { name, value == null ? "" : value });
	}

	/**
	 * @param fileName the name sent for the file; null takes the file's own name
	 */
	public void addFile(String name, String path, String mime, String fileName) {
		// A null fileName keeps the path's last part, e.g. "/sdcard/a.jpg" sends "a.jpg".
		files.add(new String[] { name, path, mime, fileName == null ? new File(path).getName() : fileName });
	}

	/** Writes the fields and files added so far into the body. */
	public void build() {
		// Each part is "--boundary", its headers, a blank line, the body and CRLF; fields go
		// first, then files, and "--boundary--" ends the body.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (String[] field : fields) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n")
						.getBytes(charset));
				out.write(field[1].getBytes(charset));
				out.write("\r\n".getBytes(charset));
			}
			for (String[] file : files) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file[0] + "\"; filename=\""
						+ file[3] + "\"\r\nContent-Type: " + file[2] + "\r\n\r\n").getBytes(charset));
				// The whole file is copied into memory; the stream is closed even if a read fails.
				InputStream in = new FileInputStream(file[1]);
				try {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes(charset));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(charset));
		} catch (IOException e) {
			// A missing or unreadable file surfaces as IllegalStateException, and content keeps
			// its earlier value.
			throw new IllegalStateException(e);
		}
		content = out.toByteArray();
	}

	public String getBoundary() {
		return boundary;
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public long getContentLength() {
		return content.length;
	}

	@Override
	public InputStream getContent() {
		// A fresh stream on each call lets the same body be read more than once.
		return new ByteArrayInputStream(content);
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(content);
		out.flush();
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
