/*
 * Places an order with a remote endpoint, then starts a payment for it and reports the outcome.
 * pay saves the activity and listener in static fields and parses the JSON argument into a Model
 * with Gson. A background thread POSTs the order through createOrder, which uses openConnection,
 * getResponseCharset and readResponse, and then hands the verdict to the static handler. On
 * success the handler starts PaymentTask.pay with parameters built from the same Model.
 * onActivityResult later shows the returned message and calls the saved listener, so it depends on
 * pay having run first.
 */
package com.dalvalin.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galtaria.app.PaymentTask;
import com.syvenex.pay.PayDispatcher;
import com.ralririo.pay.Model;
import com.ralririo.pay.util.ParamsUtil;
import com.google.gson.Gson;
import com.lanrilix.app.baseActivity.MonitoredActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

/**
 * All state is static, so a second pay call overwrites the activity, task and listener that an
 * earlier call stored.
 */
public class DalvaLinTools extends Activity {
	private static final String TAG = DalvaLinTools.class.getSimpleName();
	private static MonitoredActivity activity;
	private static PaymentTask paymentTask;
	private static boolean busy = false;
	private static boolean debug = false;
	private static PayDispatcher.PayCallback payListener;
	/**
	 * A message with what 0 carries the parsed Model in obj and replaces paymentTask with a new
	 * PaymentTask before paying. A message with what -1 shows an order-failed toast on the stored
	 * activity, and other codes are ignored.
	 */
	private static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				paymentTask = new PaymentTask(activity);
				paymentTask.pay(ParamsUtil
						.buildPayParams((Model) (msg.obj)));
				break;
			case -1:
				Toast.makeText(activity, "下单失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Parses on the caller's thread, but posts the order from a new thread because Android does
	 * not allow network I/O on the main thread; the result comes back through handler. Exceptions
	 * thrown while parsing or starting the thread are swallowed by the empty catch.
	 */
	public static void pay(String string, MonitoredActivity activity,
			PayDispatcher.PayCallback listener) {
		try {
			DalvaLinTools.activity = activity;
			if (paymentTask == null)
				paymentTask = new PaymentTask(DalvaLinTools.activity);
			payListener = listener;
			final Model mModel = parseModel(string);
			new Thread(new Runnable() {
				public void run() {
					String result = createOrder("https://webpaywg.galtaria.com.cn/order.action", mModel);
					// Success means the first &-separated field is exactly "00". For example
					// "00&abc" starts payment, while "01&abc", an empty body or a null result from
					// a failed request posts -1.
					if (result == null
							|| !"00".equals(result.split("&")[0]))
						handler.sendEmptyMessage(-1);
					else {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = mModel;
						handler.sendMessage(msg);
					}
				}
			}).start();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns an unconnected connection. For https URLs it sets a socket factory from a TLS
	 * context whose empty KeyManager array presents no client certificate. Setup exceptions are
	 * rethrown as IOException so that createOrder handles a single exception type.
	 */
	@SuppressLint("TrulyRandom")
	private static HttpURLConnection openConnection(String urls)
			throws IOException {
		URL url = new URL(urls);
		HttpURLConnection connection;
		if ("https".equals(url.getProtocol())) {
			SSLContext ssl;
			try {
				ssl = SSLContext.getInstance("TLS");
				// 使用系统默认的证书校验
				ssl.init(new KeyManager[0], null, new SecureRandom());
			} catch (KeyManagementException e) {
				throw new IOException(e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e.getMessage());
			}
			HttpsURLConnection connection1 = (HttpsURLConnection) url
					.openConnection();
			connection = connection1;
			connection1.setSSLSocketFactory(ssl.getSocketFactory());
		} else
			connection = (HttpURLConnection) url.openConnection();
		return connection;
	}

	/**
	 * Returns UTF-8 unless debug is set and Content-Type has a non-empty charset parameter. For
	 * example, "text/html; charset=GBK" yields GBK only while debug is true.
	 */
	private static String getResponseCharset(HttpURLConnection conn) {
		String charset = "UTF-8";
		String contentType = conn.getContentType();
		if (!TextUtils.isEmpty(contentType) && debug) {
			if (debug)
				Log.d((new StringBuilder(String.valueOf(TAG)))
						.append("[getResponseCharset]").toString(),
						(new StringBuilder("^o^ -- 响应的字符集："))
								.append(contentType).toString());
			String params[] = contentType.split(";");
			int len = params.length;
			for (int i = 0; i < len; i++) {
				String curr = params[i].trim();
				if (curr.startsWith("charset")) {
					String pair[] = curr.split("=", 2);
					if (pair.length == 2 && !TextUtils.isEmpty(pair[1]))
						charset = pair[1].trim();
				}
			}
		} else if (debug)
			Log.d((new StringBuilder(String.valueOf(TAG)))
					.append("[getResponseCharset]").toString(),
					(new StringBuilder("^o^ -- 默认的字符集："))
							.append(charset).toString());
		return charset;
	}

	/**
	 * Joins lines without separators, so a body "a\nb" becomes "ab". gzip bodies are unwrapped
	 * first because createOrder requests gzip itself. The stream is closed only when reading
	 * finishes without an exception.
	 */
	private static String readResponse(InputStream is, String charset,
			boolean isGzip) throws IOException {
		StringBuilder result = new StringBuilder();
		if (isGzip)
			is = new GZIPInputStream(is);
		BufferedReader r = new BufferedReader(new InputStreamReader(is,
				charset), 1000);
		for (String line = r.readLine(); line != null; line = r
				.readLine())
			result.append(line);
		is.close();
		return result.toString();
	}

	/**
	 * POSTs the form body from ParamsUtil.buildOrderParams with 30-second connect and read
	 * timeouts. It returns the response text, or null when any IOException occurs before a body is
	 * read. Headers are read only after the body is flushed, because the response exists only once
	 * the request has been sent.
	 */
	private static String createOrder(String url, Model model) {
		OutputStream container = null;
		String result=null;
		try {
			HttpURLConnection conn = openConnection(url);
			if (debug)
				Log.d((new StringBuilder(String.valueOf(TAG)))
						.append("[createOrder]").toString(),
						(new StringBuilder("^o^ -- 翼支付请求地址："))
								.append(url).toString());
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestProperty("User-Agent", System.getProperties()
					.getProperty("http.agent"));
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.connect();
			container = new BufferedOutputStream(conn.getOutputStream());
			byte content[] = ParamsUtil.buildOrderParams(
					model).getBytes();
			container.write(content);
			container.flush();
			String charset = getResponseCharset(conn);
			String encoding = conn.getHeaderField("Content-Encoding");
			boolean isGzip = false;
			if (debug)
				Log.d((new StringBuilder(String.valueOf(TAG)))
						.append("[createOrder]").toString(),
						(new StringBuilder("^o^ -- 获取的数据编码方式："))
								.append(encoding).toString());
			if (encoding != null
					&& encoding.toLowerCase(Locale.getDefault()).contains(
							"gzip"))
				isGzip = true;
			try {
				result = readResponse(conn.getInputStream(), charset,
						isGzip);
				if (debug)
					Log.d((new StringBuilder(String.valueOf(TAG)))
							.append("[createOrder]").toString(),
							(new StringBuilder("^o^ -- 正常响应结果："))
									.append(result).toString());
			} catch (FileNotFoundException e) {
				// getInputStream throws FileNotFoundException for error statuses such as 404, so
				// the server's error body is read instead and still returned to pay, which then
				// treats it as a failure.
				result = readResponse(conn.getErrorStream(),
						charset, isGzip);
				if (debug)
					Log.d((new StringBuilder(String.valueOf(TAG)))
							.append("[createOrder]").toString(),
							(new StringBuilder("^o^ -- 异常响应结果："))
									.append(result).toString());
			}
		} catch (IOException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
		return result;
	}

	/**
	 * Gson maps JSON field names onto Model's fields. Malformed JSON throws, and pay's catch
	 * absorbs the exception.
	 */
	private static Model parseModel(String string) {
		Gson gson = new Gson();
		Model mModel = gson.fromJson(string, Model.class);
		return mModel;
	}
	
	
	/**
	 * Shows the "result" extra in a dialog built on the activity saved by pay, then reports to the
	 * listener that pay saved.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("managerInterface:" + requestCode);
		System.out.println("requestCode:" + requestCode);
		System.out.println("data:" + data);
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String resMsg = data.getStringExtra("result");
			AlertDialog dialog = new AlertDialog.Builder(activity)
					.setTitle("支付结果").setMessage(resMsg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int id) {
						}
					}).create();
			dialog.show();

		}
		
		// -1 is Activity.RESULT_OK. Any other code, including RESULT_CANCELED (0), reports
		// failure.
		if (resultCode == -1)
			payListener.onSuccess();
		else
			payListener.onFailure();
	
	}
}
