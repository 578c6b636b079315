// Stand-in for xUtils 2 (com.lidroid.xutils, not served): HttpUtils, a small working replacement that sends the request with HttpURLConnection on a worker thread and calls back on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The body is read as UTF-8 text (the callers ask for String). A reply with status 300 or more
 * is a failure, as in xUtils, and so is a network error.
 */
public class HttpUtils {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final int TIMEOUT = 15000;

	@SuppressWarnings("unchecked")
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<T> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method.name());
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					try {
						int status = conn.getResponseCode();
						InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
						final String body = in == null ? "" : readText(in);
						if (status >= 300) {
							String msg = status + " " + conn.getResponseMessage();
							post(callBack, new HttpException(msg + ": " + body, null), msg);
						} else {
							final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callBack.onSuccess(info);
								}
							});
						}
					} finally {
						conn.disconnect();
					}
				} catch (IOException e) {
					post(callBack, new HttpException(e.getMessage(), e), e.getMessage());
				}
			}
		}).start();
	}

	private static <T> void post(final RequestCallBack<T> callBack, final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
