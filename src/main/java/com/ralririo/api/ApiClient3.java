/*
 * Sends HTTP POST requests from an Android app and returns the response body as a string. One
 * shared instance, obtained through getInstance, keeps a Context for connectivity checks and image
 * sizing. Each request method checks connectivity and opens a connection through openConnection,
 * which adds a TLS socket factory for https. It then sets timeouts, the user agent and gzip
 * acceptance, and writes the body. It picks the response charset with getCharset and decodes the
 * body in readResponse. uploadFiles builds a multipart body from images compressed by
 * loadCompressedBytes, works out its exact byte length first, and reports upload progress to the
 * registered ProgressListener.
 */
package com.ralririo.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvatix.util.BitmapCompressor;
import com.fenvatix.util.CommonUtils;
import com.fenvatix.util.StorageManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

public final class ApiClient3 {
	private static final String TAG = ApiClient3.class.getSimpleName();

	public interface ProgressListener{
		void onProgress(String key, int percent);
	}

	/**
	 * Created eagerly when the class loads, so every caller shares the same context, charset,
	 * listener and timeout fields.
	 */
	private static ApiClient3 INSTANCE = new ApiClient3();
	private Context context;
	/**
	 * The value -1 means unset, and the request methods then use a 10000 ms connect timeout.
	 */
	private int connectTimeout = -1;
	/**
	 * When null or empty, the first request writes "UTF-8" back into this field, and every later
	 * request reuses it.
	 */
	private String charset;
	private ProgressListener listener;
	/**
	 * When non-empty, this is appended after a space to the system http.agent value; for example,
	 * agent "X" and suffix "Y" give "X Y".
	 */
	private String userAgentSuffix;

	private ApiClient3(){
	}

	public static ApiClient3 getInstance(Context context){
		// The Context is stored only by a call that finds none set, so later calls get the same
		// instance with the earlier Context.
		if(INSTANCE.context == null){
			INSTANCE.context = context;
		}
		return INSTANCE;
	}

	/**
	 * Only uploadFiles calls the listener, and a null listener turns progress callbacks off.
	 */
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	// POST form whose values are URL-encoded
	public String postEncoded(String url, Bundle params) throws IOException, ApiNetException {
		// Connectivity is checked before any connection opens, so with no active network the call
		// ends with ApiNetException instead of an IOException.
		if (!isNetworkAvailable()) {
			throw new ApiNetException("当前网络无法连接");
		}
		HttpURLConnection conn = openConnection(url);
		if (connectTimeout != -1) {
			conn.setConnectTimeout(connectTimeout);
		} else {
			conn.setConnectTimeout(10000);
		}
		conn.setReadTimeout(30000);
		String sysUserAgent = System.getProperties().getProperty("http.agent");
		if(!TextUtils.isEmpty(userAgentSuffix)){
			conn.setRequestProperty("User-Agent", new StringBuilder(String.valueOf(sysUserAgent)).append(" ").append(userAgentSuffix).toString());
		}else{
			conn.setRequestProperty("User-Agent", sysUserAgent);
		}
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Accept-Encoding", "gzip");
		conn.setRequestProperty("Connection", "Keep-Alive");
		if(TextUtils.isEmpty(charset)){
			charset = "UTF-8";
		}
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		// The connection is opened before the body is built, and the body is then sent through
		// getOutputStream.
		conn.connect();

		StringBuilder sb = new StringBuilder();
		boolean isNeedAnd = false;
		// Parameters follow the Bundle's key order, and keys are not encoded. For example, a="1 2"
		// and b=null give "a=1+2&b=". An empty Bundle sends an empty body.
		for (String key : params.keySet()) {
			if (isNeedAnd) {
				sb.append("&");
			} else {
				isNeedAnd = true;
			}
			String value = params.getString(key);
			// getString returns null for missing or non-String values, and isEmpty treats null as
			// empty, so such values are sent as "".
			if (TextUtils.isEmpty(value)) {
				value = "";
			}
			sb.append(key).append("=").append(URLEncoder.encode(value, charset));
		}
		OutputStream os = new BufferedOutputStream(conn.getOutputStream());
		os.write(sb.toString().getBytes(charset));
		os.flush();

		// Asking for response headers makes the connection read the server's reply to the flushed
		// body.
		String retCharset = getCharset(conn);
		String contentEncoding = conn.getHeaderField("Content-Encoding");
		// The gzip check is a case-insensitive substring match on the Content-Encoding header.
		boolean gzipResult = contentEncoding != null && contentEncoding.toLowerCase(Locale.getDefault()).contains("gzip");
		try {
			// For an HTTP error status, getInputStream throws. The error body is then read and
			// discarded, and the original exception is rethrown, so callers never receive the
			// error body.
			return readResponse(conn.getInputStream(), retCharset, gzipResult);
		} catch (IOException ex) {
			InputStream errorStream = conn.getErrorStream();
			if (errorStream != null) {
				readResponse(errorStream, retCharset, gzipResult);
			}
			throw ex;
		} finally {
			os.close();
		}
	}

	// POST form whose values are written as given, without URL encoding
	public String postRaw(String url, Bundle params) throws IOException, ApiNetException {
		// Same steps as postEncoded, but values go out unencoded, so a value containing & or =
		// shifts the field boundaries the server sees.
		if (!isNetworkAvailable()) {
			throw new ApiNetException("当前网络无法连接");
		}
		HttpURLConnection conn = openConnection(url);
		if (connectTimeout != -1) {
			conn.setConnectTimeout(connectTimeout);
		} else {
			conn.setConnectTimeout(10000);
		}
		conn.setReadTimeout(30000);
		String sysUserAgent = System.getProperties().getProperty("http.agent");
		if(!TextUtils.isEmpty(userAgentSuffix)){
			conn.setRequestProperty("User-Agent", new StringBuilder(String.valueOf(sysUserAgent)).append(" ").append(userAgentSuffix).toString());
		}else{
			conn.setRequestProperty("User-Agent", sysUserAgent);
		}
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Accept-Encoding", "gzip");
		conn.setRequestProperty("Connection", "Keep-Alive");
		if(TextUtils.isEmpty(charset)){
			charset = "UTF-8";
		}
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.connect();

		StringBuilder sb = new StringBuilder();
		boolean isNeedAnd = false;
		for (String key : params.keySet()) {
			if (isNeedAnd) {
				sb.append("&");
			} else {
				isNeedAnd = true;
			}
			String value = params.getString(key);
			if (TextUtils.isEmpty(value)) {
				value = "";
			}
			// For example, key q with value "a b" is written literally as "q=a b".
			sb.append(key).append("=").append(value);
		}
		OutputStream os = new BufferedOutputStream(conn.getOutputStream());
		os.write(sb.toString().getBytes(charset));
		os.flush();

		String retCharset = getCharset(conn);
		String contentEncoding = conn.getHeaderField("Content-Encoding");
		boolean gzipResult = contentEncoding != null && contentEncoding.toLowerCase(Locale.getDefault()).contains("gzip");
		try {
			return readResponse(conn.getInputStream(), retCharset, gzipResult);
		} catch (IOException ex) {
			InputStream errorStream = conn.getErrorStream();
			if (errorStream != null) {
				readResponse(errorStream, retCharset, gzipResult);
			}
			throw ex;
		} finally {
			os.close();
		}
	}

	/**
	 * parmsMap holds text fields and mParmsMap holds File values; either may be null. Only a
	 * connect timeout is set here, with no read timeout.
	 */
	public String uploadFiles(String url, Bundle parmsMap, Bundle mParmsMap) throws IOException, ApiNetException {
		String boundary = "*****"; // 分隔符
		String prefix = "--"; // 开头
		String end = "\r\n"; // 结尾
		if (!isNetworkAvailable()) {
			throw new ApiNetException("当前网络无法连接");
		}
		HttpURLConnection conn = openConnection(url);
		if (connectTimeout != -1) {
			conn.setConnectTimeout(connectTimeout);
		} else {
			conn.setConnectTimeout(10000);
		}
		String sysUserAgent = System.getProperties().getProperty("http.agent");
		if(!TextUtils.isEmpty(userAgentSuffix)){
			conn.setRequestProperty("User-Agent", new StringBuilder(String.valueOf(sysUserAgent)).append(" ").append(userAgentSuffix).toString());
		}else{
			conn.setRequestProperty("User-Agent", sysUserAgent);
		}
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Accept-Encoding", "gzip");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		if(TextUtils.isEmpty(charset)){
			charset = "UTF-8";
		}
		conn.setRequestProperty("Charset", charset);
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

		// lengths is the total body size from a first pass, and the second pass must write exactly
		// that many bytes because of fixed-length streaming mode.
		int lengths = 0;
		int sendLengths = 0;
		StringBuffer paramSb = new StringBuffer("");
		if (parmsMap != null) {
			Set<String> keys = parmsMap.keySet();
			for (String key : keys) {
				// 写分隔符
				paramSb.append(prefix).append(boundary).append(end);
				// 写参数名称 Body
				paramSb.append("Content-Disposition: form-data; name=\"" + key + "\"").append(end);
				paramSb.append(end);
				paramSb.append(parmsMap.getString(key)).append(end);
			}
		}
		// getBytes() without a charset uses the platform default both here and when writing, so
		// the counted and written sizes match.
		lengths += paramSb.toString().getBytes().length;
		if (mParmsMap != null) {
			Set<String> keys = mParmsMap.keySet();
			for (String key : keys) {
				// Keys whose value is null are skipped in both passes, so they add nothing to the
				// length or the body.
				File file = (File) mParmsMap.getSerializable(key);
				if (file != null) {
					StringBuffer mSb = new StringBuffer("");
					// 写分隔符
					mSb.append(prefix).append(boundary).append(end);
					// 写file参数 Head
					mSb.append("Content-Disposition: form-data; name=\"" + key + "\"; " + "filename=\"" + file.getName() + "\"").append(end);
					mSb.append("Content-Type: application/octet-stream; charset=" + charset).append(end);
					mSb.append(end);
					lengths += mSb.toString().getBytes().length;
					// The file is loaded and compressed here only to measure it. The write pass
					// loads it again and relies on getting the same byte count.
					byte[] data = loadCompressedBytes(file.getPath());
					if (data == null) {
						// A file that can't be loaded as a bitmap stops the upload before the
						// connection is made.
						throw new IOException("Cannot load image: " + file.getPath());
					}
					lengths += data.length;
					lengths += end.getBytes().length;
				}
			}
		}
		// The closing marker "--*****--\r\n" adds 11 bytes: 2 + 5 + 2 + 2.
		lengths += (prefix + boundary + prefix + end).getBytes().length;
		// The body then streams without being buffered whole, and writing a different number of
		// bytes than lengths makes the request fail with an IOException.
		conn.setFixedLengthStreamingMode(lengths);

		conn.connect();
		// 输出数据
		DataOutputStream dos = null;
		try {
		dos = new DataOutputStream(conn.getOutputStream());
		// Text fields go out as one block and count toward progress, but they trigger no callback
		// of their own.
		dos.write(paramSb.toString().getBytes());
		sendLengths += paramSb.toString().getBytes().length;

		if (mParmsMap != null) {
			Set<String> keys = mParmsMap.keySet();
			for (String key : keys) {
				File file = (File) mParmsMap.getSerializable(key);
				if (file != null) {
					StringBuffer mSb = new StringBuffer("");
					// 写分隔符
					mSb.append(prefix).append(boundary).append(end);
					// 写file参数 Head
					mSb.append("Content-Disposition: form-data; name=\"" + key + "\"; " + "filename=\"" + file.getName() + "\"").append(end);
					mSb.append("Content-Type: application/octet-stream; charset=" + charset).append(end);
					mSb.append(end);
					dos.write(mSb.toString().getBytes());
					byte[] data = loadCompressedBytes(file.getPath());
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					byte[] buffer = new byte[1024];
					int length = -1;
					while ((length = bais.read(buffer, 0, buffer.length)) != -1) {
						dos.write(buffer, 0, length);
						sendLengths += length;
						if (listener != null) {
							// The percent is truncated: with lengths 2000 and sendLengths 1024, it
							// reports 51.
							int percent = (int) ((Float.valueOf(sendLengths) / (float) lengths) * 100);
							listener.onProgress(key, percent);
						}
					}
					dos.write(end.getBytes());
					sendLengths += end.getBytes().length;
					if (listener != null) {
						// counts the closing boundary as already sent
						int totalSent = sendLengths + (prefix + boundary + prefix + end).getBytes().length;
						int percent = (int) ((Float.valueOf(totalSent) / (float) lengths) * 100);
						listener.onProgress(key, percent);
					}
				}
			}
		}
		// 请求结束标志
		dos.write((prefix + boundary + prefix + end).getBytes());
		dos.flush();
		// Reading the charset and encoding headers here waits for the server's response to the
		// completed body.
		String retCharset = getCharset(conn);
		String contentEncoding = conn.getHeaderField("Content-Encoding");
		boolean gzipResult = contentEncoding != null && contentEncoding.toLowerCase(Locale.getDefault()).contains("gzip");
		try {
			return readResponse(conn.getInputStream(), retCharset, gzipResult);
		} catch (IOException ex) {
			InputStream errorStream = conn.getErrorStream();
			if (errorStream != null) {
				readResponse(errorStream, retCharset, gzipResult);
			}
			throw ex;
		}
		} finally {
			if (dos != null) {
				dos.close();
			}
			// Unlike the two post methods, this one always disconnects, whether it succeeds or
			// fails.
			conn.disconnect();
		}
	}

	/**
	 * Each https call builds a new TLS context. The empty KeyManager array means no client
	 * certificate is offered. Other protocols get a plain connection.
	 */
	@SuppressLint("TrulyRandom")
	private HttpURLConnection openConnection(String urls) throws IOException {
		URL url = new URL(urls);
		HttpURLConnection conn = null;
		if ("https".equals(url.getProtocol())) {
			SSLContext ctx;
			try {
				ctx = SSLContext.getInstance("TLS");
				// null trust managers: the platform's default certificate checks apply
				ctx.init(new KeyManager[0], null, new SecureRandom());
			} catch (NoSuchAlgorithmException ex) {
				// Algorithm and key-management failures surface to callers as IOException carrying
				// only the message.
				throw new IOException(ex.getMessage());
			} catch (KeyManagementException ex) {
				throw new IOException(ex.getMessage());
			}
			// The protocol check above guarantees that this connection is an HttpsURLConnection.
			HttpsURLConnection connHttps = (HttpsURLConnection) url.openConnection();
			conn = connHttps;
			connHttps.setSSLSocketFactory(ctx.getSocketFactory());
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		return conn;
	}

	/**
	 * Lines are joined without separators, so a body "a\nb" comes back as "ab". Closing the stream
	 * in finally also closes any gzip wrapper and the stream under it.
	 */
	private String readResponse(InputStream is, String charset, boolean gzipResult) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader;

		try {
			if (gzipResult) {
				is = new GZIPInputStream(is);
			}
			reader = new BufferedReader(new InputStreamReader(is, charset), 1000);

			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
			return sb.toString();
		} finally {
			is.close();
		}
	}

	/**
	 * Splits Content-Type on ';' and takes the text after the first '=' of the part starting with
	 * "charset". For example, "text/html; charset=GBK" gives "GBK". The match is case-sensitive,
	 * and the result falls back to UTF-8 when the header is missing or the value is empty.
	 */
	private String getCharset(HttpURLConnection conn) {
		String charset = "UTF-8";
		String contentType = conn.getContentType();
		if (!TextUtils.isEmpty(contentType)) {
			String[] values = contentType.split(";");
			for (String value : values) {
				value = value.trim();

				if (value.startsWith("charset")) {
					String[] _values = value.split("=", 2);
					if (_values.length == 2 && !TextUtils.isEmpty(_values[1])) {
						charset = _values[1].trim();
					}
				}
			}
		}
		return charset;
	}

	/**
	 * Depends on a Context having been stored by getInstance, and returns false when no network is
	 * active.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivity.getActiveNetworkInfo() == null ? false : connectivity.getActiveNetworkInfo().isAvailable();
	}

	/**
	 * The size bound is 300 unless CommonUtils.isWifiOrNoNetwork returns true, which raises it to
	 * 800. After compression the bitmap is recycled to free its pixels. The method returns null
	 * when loading fails, and uploadFiles turns that into an IOException.
	 */
	private byte[] loadCompressedBytes(String path) {
		int max = 300;
		if (CommonUtils.isWifiOrNoNetwork(context)) {
			max = 800;
		}

		Bitmap bmp = StorageManager.loadBitmap(path, true, max, max, false);
		if (bmp == null) {
			return null;
		} else {
			byte[] bytes = BitmapCompressor.compress(bmp, 50);
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			return bytes;
		}
	}

}
