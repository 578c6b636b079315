/*
 * Runs one HTTP request and reports its outcome through Callback.onResult as a Response whose type
 * code tells success from failure. run checks connectivity and the URL, sends the request through
 * the shared HttpConnection according to request.type, then reads the body as a byte array or as a
 * live InputStream according to request.responseDataType. deliver and cancel share the cancelled
 * flag: once cancel sets it, no further result is delivered. cancel also closes the connection and
 * any stream handed out, and reset clears closed so a resubmitted task can close its resources
 * again.
 */
package com.fenvatix.net.http;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 每一个HttpTask表示一次网络请求任务，任务未取消时通过Callback回调请求结果，
 * 通过response.type是否为3来判断是否正常返回
 */
public class HttpTask extends Task {
	private HttpConnection client;
	/**
	 * Keeps cancel from closing the client and stream more than once per run; reset clears it.
	 */
	private boolean closed;
	private Context context;
	/**
	 * Handed to the callback for stream responses and kept so cancel can close it, so onResult
	 * must finish reading it, since the worker thread cancels the task right after run returns.
	 */
	private InputStream stream;
	/** 请求处理结果回调 {@link Callback#onResult(Response, HttpTask, Object)} */
	private Callback callback;
	/** 主要包括url、请求类型、请求数据、返回数据类型、自定义请求头 */
	private RequestParams request;
	private final boolean sequential;

	/**
	 * 可以通过getRequest()获取RequestParams对象并进行修改
	 * @param callback 设置回调传入参数是callback
	 * @param request 网络请求对象，包括url、传递数据、请求类型等
	 * @param context 启动此请求时候的界面
	 */
	public HttpTask(Callback callback, RequestParams request, Context context) {
		this.sequential = false;
		this.callback = callback;
		this.request = request;
		this.context = context;
	}

	public RequestParams getRequest() {
		return request;
	}

	/** 重置任务状态 */
	@Override
	public void reset() {
		super.reset();
		// Without clearing closed, a task cancelled once would skip closing its new client and
		// stream on the next cancel.
		this.closed = false;
	}

	@Override
	public void run() {
		if (!isNetworkAvailable()) {
			// 网络不可用
			deliver(1, null);
		} else if (request == null || request.url == null) {
			// url无效
			deliver(2, null);
		} else {
			/**去掉url首尾的空格*/
			request.url = request.url.trim();
			/**如果运行到这个线程时候，上两个条件都不满足，那就调用HttpConnection进行数据请求*/
			client = HttpConnection.getInstance(context);
			HttpResponse response = null;
			// A type other than 1, 2 or 3 leaves response null, which is reported below as type 4.
			switch (request.type) {
			case 1: // GET
				response = client.get(request.url, request.headers);
				break;
			case 2: // POST
				// POST expects request.data to be a byte array; any other type throws
				// ClassCastException here.
				response = client.post(request.url, (byte[])request.data, request.headers);
				break;
			case 3: // multipart
				MultipartBody multi=(MultipartBody) request.data;
				response = client.postMultipart(request.url, multi,request.headers);				
				break;	
			}
			// deliver comes before cancel because deliver returns silently once cancelled is set.
			if (response == null) {
				deliver(4, null);
				/**没有得到响应时取消此任务，进行HttpConnection对象的销毁和数据流的关闭*/
				this.cancel();
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
			} else if (!this.cancelled) {
				/**获取http返回的状态码*/
				switch (response.getStatusLine().getStatusCode()) {
				case 200:
					switch (request.responseDataType) {
					case 1: // 文本
						/**文字类型的请求就读取二进制，完了发送给具体回调去处理*/
						byte[] bResultXml = null;
						try {
							bResultXml = EntityUtils.toByteArray(response.getEntity());
						} catch (Exception e) {
						} catch (OutOfMemoryError e) {
						}
						// Checked again because reading the entity can take time and cancel may
						// run meanwhile; an exception or out-of-memory while reading leaves
						// bResultXml null and gives type 5.
						if (!this.cancelled)
							if (bResultXml == null)
								deliver(5, null);
							else
								deliver(3, bResultXml);
						break;

					case 2: // 数据流
						InputStream in = null;
						in = readStream(response);
						if (!this.cancelled)
							if (in == null)
								deliver(5, null);
							else
								deliver(3, in);
						break;
					}

					break;

				// 404 falls through to default and is reported like any other non-200 status, as
				// type 4.
				case 404:

				default:
					deliver(4, null);
				}
			}
		}
	}

	/**读取响应内容的数据流*/
	private InputStream readStream(HttpResponse response) {
		InputStream is = null;
		if (!this.cancelled) {
			HttpEntity en = response.getEntity();
			if (en != null) {
				try {
					is = en.getContent();
				} catch (IllegalStateException e) {
					is = null;
				} catch (IOException e) {
					is = null;
				}
				// Kept so cancel can close it.
				stream = is;
			}
		}

		return is;
	}
    
	/**
	 * @param type 请求返回的类型，3表示正常返回
	 * @param data 请求返回的数据
	 */
	private synchronized void deliver(int type, Object data) {
		/**任务已取消时不再回调*/
		if (!this.cancelled) {
			Response response = new Response();
			response.type = type;
			response.data = data;
			response.url = request.url;
			// Points back to this task so the receiver can reach getRequest.
			response.responseData = this;
			this.callback.onResult(response, this, this.request.target);
		}
	}

	/**检查网络是否可用*/
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as unavailable.
		return cm.getActiveNetworkInfo() == null ? false : cm
				.getActiveNetworkInfo().isAvailable();
	}

	/**取消，进行HttpConnection对象的销毁和数据流的关闭*/
	@Override
	public void cancel() {
		// Set first so deliver stops reporting even while the connection is still being closed.
		this.cancelled = true;
		if (!this.closed) {
			this.closed = true;
			if (this.client != null) {
				this.client.close();
				this.client = null;
			}
			if (this.stream != null) {
				try {
					this.stream.close();
				} catch (Exception e) {
				}
			}
			this.stream = null;
		}
	}
}
