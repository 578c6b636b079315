/*
 * Wraps the app's HTTP layer so callers pass a URL, a body and a MessageCallback and get back
 * either an error text or parsed JSON. post, postWithToken, resume and upload each build a wrapper
 * PadMessage whose obj is {caller's message, callback} and whose what encodes the request kind.
 * They register this helper as the task callback. onResult maps the response type to an error
 * text, or decompresses, decodes and parses the body. It then rewrites the wrapper (what becomes
 * 10, obj[1] becomes the Response) before handing it to the callback. The static getUserMessage
 * and getResponse read that rewritten wrapper back.
 */
package com.fenvatix.net.request2;

import android.content.Context;

import com.privino.cake.R;
import com.fenvatix.common.json.JsonParser;
import com.fenvatix.common.json.ParsedResult;
import com.fenvatix.net.http.Callback;
import com.fenvatix.net.http.HttpTask;
import com.fenvatix.net.http.MultipartBody;
import com.fenvatix.net.http.RequestParams;
import com.fenvatix.net.http.Response;
import com.fenvatix.net.http.TaskManager;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.login.LoginInfo;
import com.fenvatix.net.login.RequestUtils;
import com.fenvatix.util.StorageManager;
import com.fenvatix.util.ZipUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 网络请求助手类，简化处理网络请求的步骤
 */

public class RequestHelper implements Callback {
	
	/** 普通的网络请求 */
	private final int requestTypeNormal = 1;
	
	/** 默认的解析类型 */
	private final int responseTypeDefault = 0;
	
	/**
	 * Both this and typeCacheOnly hold 10; each wrapper message stores typeCacheFirst in its arg.
	 */
	private final int typeCacheFirst = 10;
	
	private final int typeCacheOnly = 10;
	
	/** POST请求 */
	private final int typePost = 20;
	
	/** POST请求 */
	private final int typeUpload = 30;

	
	/**
	 * Created on first use by post (2 as the second argument) or resume (1), whichever runs first;
	 * later calls reuse it.
	 */
	private TaskManager taskManager;

	private TaskManager cacheTaskManager;
	
	/**
	 * Uploads run on the shared TaskManager.getInstance manager, which neither autoclose nor
	 * cancel() stops.
	 */
	private TaskManager photoTaskManager;
	
	private Context context;
	
	private ArrayList<HttpTask> pendingTasks;

	/**
	 * Temporary directory under the external storage path; it is deleted recursively both at
	 * construction and in cancel().
	 */
	private String cacheDir;
	
	private boolean cancelled;
	
	private String netErrorText;
	private String noNetworkText;
	
	public RequestHelper(Context context) {
		this.context = context;
		netErrorText = context.getResources().getString(R.string.net_err_str);
		noNetworkText = context.getResources().getString(R.string.net_no_open_str);
		StorageManager ftool = StorageManager.getInstance();
		cacheDir = StorageManager.getInstance().getExternalPath()+ "/._cache_temp2/";
		ftool.deleteRecursive(cacheDir);
	}

	/**
	 * 解析的数据由解析器来解析 ，解析所得的数据存入到 {@code}Object[1]{@code}
	 */
	public HttpTask postWithToken(String url, MessageCallback netResponse,
			byte[] body, PadMessage Message){
		// The token is appended directly after url, so url must already end with a query separator
		// such as "?" or "&".
		LoginInfo loginInfoData = RequestUtils.getLoginInfo(context);
		return post(url + "token=" + URLEncoder.encode(loginInfoData.getToken())+"&", null, netResponse, body, Message);
	}
	
	/**
	 * 解析的数据由解析器来解析 ，解析所得的数据存入到 {@code}Object[1]{@code}
	 */
	public HttpTask post(String url, Hashtable<String, String> httpHeader,
						 MessageCallback netResponse, byte[] body, PadMessage Message) {
		// A missing callback or body creates no task and returns null, so callers must check the
		// result.
		if (netResponse == null || body == null) {
			return null;
		}

		if (pendingTasks == null) {
			pendingTasks = new ArrayList<HttpTask>();
		}

		RequestParams requst = new RequestParams();
		PadMessage mymessage = new PadMessage();
		mymessage.what = typePost;
		// Slot 0 keeps the caller's own message for getUserMessage; slot 1 holds the callback
		// until onResult swaps in the Response.
		mymessage.obj = new Object[] { Message, netResponse };
		mymessage.arg = typeCacheFirst;
		requst.setPost(url, httpHeader, body, requestTypeNormal, mymessage);

		if (taskManager == null) {
			taskManager = TaskManager.create(context, 2);
		}

		// Passing this as the callback routes completion to onResult, which casts the request's
		// target back to this wrapper PadMessage.
		HttpTask hTask = taskManager.createTask(RequestHelper.this, requst);
		return hTask;
	}

	public HttpTask resume(HttpTask preTask, MessageCallback netResponse, PadMessage Message) {
		if (netResponse == null || preTask == null) {
			return null;
		}

		if (taskManager == null) {
			taskManager = TaskManager.create(context, 1);
		}
		// The earlier task and its RequestParams are reused, and only the target is replaced with
		// a fresh wrapper, so the same HttpTask object is submitted again.
		RequestParams requst = preTask.getRequest();
		PadMessage mymessage = new PadMessage();
		mymessage.what = typePost;
		mymessage.obj = new Object[] { Message, netResponse };
		mymessage.arg = typeCacheFirst;
		requst.setTarget(mymessage);
		taskManager.submitTask(preTask);
		return preTask;
	}
	
	/**
	 * 解析的数据由解析器来解析 ，解析所得的数据存入到 {@code}Object[1]{@code}
	 */
	public HttpTask upload(String url, MessageCallback netResponse, MultipartBody multipar, PadMessage Message) {
		// Unlike post, there is no null check, so a null callback reaches onResult as a
		// non-MessageCallback slot and nothing is delivered.
		RequestParams requst = new RequestParams();
		PadMessage mymessage = new PadMessage();
		mymessage.what = typeUpload;
		mymessage.obj = new Object[] { Message, netResponse };
		mymessage.arg = typeCacheFirst;
		requst.setPostMultipart(url, multipar, requestTypeNormal, mymessage);

		if (photoTaskManager == null) {
			photoTaskManager = TaskManager.getInstance(context);
		}
		HttpTask PHOTOTask = photoTaskManager.createTask(RequestHelper.this, requst);
		return PHOTOTask;
	}
	

	
	@Override
	/**
	 * 数据会做压缩处理和字符转换处理，然后根据请求结果提供不同的错误提示
	 * 最后解析数据由解析器来解析 ，解析所得的数据存入到 {@code}Object[1]{@code}
	 */
	public void onResult(Response response, HttpTask task, Object targ) {
		PadMessage mymessage = (PadMessage)targ;
		// The tens part selects the request kind and the units digit the auto-close flag. For
		// example, what = 21 gives currwhat 20 and autoclose true, while 20 or 30 from the methods
		// above gives autoclose false.
		int currwhat = mymessage.what - (mymessage.what%10);
		boolean autoclose = false;
		if(mymessage.what%10 == 1){
			autoclose = true;
		}
		
		// A null response returns without notifying anyone; otherwise the task is cancelled before
		// the result is reported.
		if (response != null) {
			task.cancel();
			String errStr = null;
			switch (response.type) {
			case 1:
				errStr = noNetworkText;
				break;
			case 2:
				errStr = netErrorText;
				break;
			case 3:
				// 无错误，继续解析
				break;
			case 4:
				errStr = netErrorText;
				break;
			case 5:
				errStr = netErrorText;
				break;
			case 6:
				// An empty string is still non-null, so type 6 takes the error path with empty
				// text.
				errStr = "";
				break;
			default:
				// Unknown types are normalised to 5 so that callers only ever see the listed
				// codes.
				response.type = 5;
				errStr = netErrorText;
				break;
			}
			Object[] objs = (Object[]) mymessage.obj;
			// After a first delivery slot 1 holds a Response, so a repeated onResult for the same
			// wrapper falls through silently.
			if (objs[1] instanceof MessageCallback) {
				MessageCallback netResponse = (MessageCallback) objs[1];
				if (errStr != null) {
					mymessage.what = 10;
					response.data = errStr;
					objs[1] = response;
					netResponse.onMessage(mymessage);
					return;
				}

				Object resultobj = null;
				switch (currwhat) {
				case typeCacheFirst:
				case typePost:
				case typeUpload:
					byte[] data = (byte[]) response.data;
					try {
						// If decompression throws, data keeps the raw bytes and is decoded as-is.
						data = ZipUtil.decompress(data);
					} catch (Exception ex) {
						// 解压失败时使用原始数据
					}
					String responsedata = null;
					try {
						responsedata = new String(data, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						responsedata = new String(data);
					} catch (OutOfMemoryError e1) {
						errStr = netErrorText;
						response.type = 5;
						mymessage.what = 10;
						response.data = errStr;
						objs[1] = response;
						netResponse.onMessage(mymessage);
						return;
					}

					ParsedResult obj = JsonParser.parse(responsedata);
					resultobj = obj;
					// On success the callback receives the ParsedResult in response.data instead
					// of the bytes.
					response.data = resultobj;
					break;
				default:
					break;
				}
				mymessage.what = 10;
				objs[1] = response;
				netResponse.onMessage(mymessage);
				TaskManager netmanager = null;
				// Only when the units digit was 1: the manager matching the request kind is
				// stopped after delivery, and uploads never stop one.
				if(autoclose){
					switch (currwhat) {
					case typeCacheOnly:
						netmanager = cacheTaskManager;
						break;
					case typePost:
						netmanager = taskManager;
						break;
					case typeUpload:
						break;
					}
					if(netmanager!=null){
						netmanager.stop();
					}
				}
			}
		}
	}
	
	/**
	 * 
	 * @param mypad PadMessage 请求后RequestHelper反馈回的Pad消息
	 * @return 返回源Pad消息
	 */
	public static PadMessage getUserMessage(PadMessage mypad){
		// Only messages already rewritten by onResult (what 10) carry the {user message, Response}
		// pair; anything else yields null.
		if(mypad.what!=10){
			return null;
		}
		PadMessage obj = ((PadMessage)((Object[])mypad.obj)[0]);
		return obj;
	}
	

	/**
	 * @return 返回服务器响应的消息
	 */
	public static Response getResponse(PadMessage mypad){
		if(mypad.what!=10){
			return null;
		}
		Response response = ((Response)((Object[])mypad.obj)[1]);
		return response;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void cancel() {
		// The flag is only read back through isCancelled; besides setting it, this deletes the
		// temporary directory and stops the cache and post managers if they exist.
		cancelled = true;
		StorageManager ftool = StorageManager.getInstance();
		if(cacheDir!=null){
			ftool.deleteRecursive(cacheDir);
		}
		if(cacheTaskManager!=null){
			cacheTaskManager.stop();
		}
		if(taskManager!=null){
			taskManager.stop();
		}
	}
	
}
