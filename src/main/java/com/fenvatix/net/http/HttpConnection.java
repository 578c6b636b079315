/*
 * Runs one blocking Apache HttpClient request per call: a GET, a form POST or a multipart POST.
 * Each method builds a fresh client through createClient, then records its request and connection
 * manager in fields so that close can abort it from elsewhere. The cancelled flag is checked both
 * before and after execute, and a cancelled request returns null instead of a response. Failures
 * are reported as a null result rather than thrown. The active network decides whether the system
 * proxy is applied.
 */
package com.fenvatix.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

class HttpConnection {
	/**
	 * Request from the latest get or post call; each new call overwrites it, so close aborts only
	 * the most recent one.
	 */
	private HttpRequestBase request;
	/**
	 * Connection manager of the latest client; close shuts it down to release the socket.
	 */
	private ClientConnectionManager connectionManager;
	private Context context;
	/**
	 * Checked before and after execute; when true, the call closes the connection and returns
	 * null.
	 */
	private boolean cancelled;
	/**
	 * Set by close so that repeated close calls do nothing.
	 */
	private boolean closed;

	/**
	 * A null context is rejected here because createClient needs it to look up the connectivity
	 * service.
	 */
	static HttpConnection getInstance(Context context) {
		if (context == null)
			throw new IllegalArgumentException("FileTools  Ini()  context==null  ");
		return new HttpConnection(context);
	}

	private HttpConnection(Context context) {
		this.context = context;
	}

	/**
	 * Uses the GET client settings, 30 s timeouts and an 8192-byte socket buffer. Caller headers
	 * are applied after Connection: close, so they can replace it. Returns null on cancellation,
	 * on any exception or on OutOfMemoryError.
	 */
	HttpResponse get(String url, Hashtable<String, String> httpHeader) {
		HttpClient client = createClient(false, false);
		this.connectionManager = client.getConnectionManager();
		HttpGet get = new HttpGet(url);
		this.request = get;
		get.setHeader("Connection", "close");

		if (httpHeader != null) {
			addHeaders(get, httpHeader);
		}
		HttpResponse response = null;
		if (this.cancelled) {
			close();
			return null;
		}
		try {
			response = client.execute(get);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e1) {
			e1.printStackTrace();
			return null;
		}
		if (this.cancelled) {
			close();
			return null;
		}
		return response;
	}

	/**
	 * Sends the raw bytes as a form-urlencoded UTF-8 body with the POST client settings, 30 s
	 * timeouts and a 32768-byte buffer. The default headers are set before the caller's, so a
	 * caller entry such as Content-Type replaces them.
	 */
	HttpResponse post(String url, byte[] data, Hashtable<String, String> httpHeader) {
		HttpClient client = createClient(true, false);
		this.connectionManager = client.getConnectionManager();
		HttpPost post = new HttpPost(url);
		this.request = post;
		post.setEntity(new ByteArrayEntity(data));
		post.setHeader("Connection", "close");
		post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		if (httpHeader != null) {
			addHeaders(post, httpHeader);
		}
		HttpResponse response = null;
		if (this.cancelled) {
			close();
			return null;
		}
		try {
			response = client.execute(post);
		} catch (Exception e) {
			// At this point response is still unassigned, so the result is null.
			return response;
		} catch (OutOfMemoryError e1) {
			e1.printStackTrace();
			return null;
		}
		if (this.cancelled) {
			close();
			return null;
		}
		return response;
	}

	/**
	 * Uses setHeader, so each key replaces any header of the same name that is already on the
	 * message, and the last value wins.
	 */
	private void addHeaders(AbstractHttpMessage abstractHttpMessage, Hashtable<String, String> httpHeader) {
		Set<Map.Entry<String, String>> hashEntry = httpHeader.entrySet();
		Iterator<Map.Entry<String, String>> iterator = hashEntry.iterator();

		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			abstractHttpMessage.setHeader(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Unlike post, this keeps the connection alive and takes its boundary from the body. The
	 * caller's headers go on before the entity is set.
	 */
	HttpResponse postMultipart(String url, MultipartBody mulData, Hashtable<String, String> httpHeader) {
		HttpClient client = createClient(true, false);
		this.connectionManager = client.getConnectionManager();
		HttpPost post = new HttpPost(url);
		this.request = post;

		post.addHeader("Connection", "keep-alive");
		post.addHeader("Accept", "*/*");
		post.setHeader("Content-Type", "multipart/form-data; charset=UTF-8;boundary=" + mulData.getBoundary());

		if (httpHeader != null) {
			addHeaders(post, httpHeader);
		}

		post.setEntity(mulData);
		// Any Expect header, including one supplied by the caller, is removed before sending.
		post.removeHeaders("Expect");

		HttpResponse response = null;
		if (this.cancelled) {
			close();
			return null;
		}
		try {
			response = client.execute(post);
		} catch (Exception e) {
			return response;
		} catch (OutOfMemoryError e1) {
			e1.printStackTrace();
			return null;
		}
		if (this.cancelled) {
			close();
			return null;
		}
		return response;
	}

	/**
	 * Aborts the request first and then shuts the manager down. Exceptions from either step are
	 * swallowed so that closed is always set.
	 */
	void close() {
		if (!this.closed) {
			try {
				if (this.request != null) {
					this.request.abort();
				}
				if (this.connectionManager != null) {
					this.connectionManager.shutdown();
				}
			} catch (Exception e) {
			}
			this.closed = true;
		}
	}

	/**
	 * Picks the timeouts and buffer size. The chat branch uses 90 s; POST and GET both use 30 s
	 * and differ only in buffer size, 32768 against 8192. All callers shown pass isChat as false.
	 */
	private HttpClient createClient(boolean isPOST, boolean isChat) {
		BasicHttpParams httpParameters = new BasicHttpParams();
		if (isChat) {
			HttpConnectionParams.setSoTimeout(httpParameters, 90000);
			HttpConnectionParams.setConnectionTimeout(httpParameters, 90000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 32768);
		} else if (isPOST) {
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 32768);
		} else {
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
		}

		HttpClient client = new DefaultHttpClient(httpParameters);
		ConnectivityManager connectivity = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// use the system proxy on non-Wi-Fi networks
		if ((info != null) && (info.getType() != 1)) {
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			// The proxy route is set only when the platform reports a default proxy host.
			if (proxyHost != null) {
				HttpHost proxy = new HttpHost(proxyHost, proxyPort);
				httpParameters.setParameter("http.route.default-proxy", proxy);
			}
		}
		return client;
	}
}
