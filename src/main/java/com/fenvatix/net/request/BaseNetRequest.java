/*
 * Turns finished HTTP replies into Android Handler messages for the request classes that extend
 * it. Subclasses build a request, attach a RequestTag holding the caller's Handler and tag to a
 * PadMessage with a numeric id, and pass themselves to RequestHelper as the MessageCallback.
 * onMessage unwraps the reply, sends failures through handleError, and hands the "data" object of
 * a successful reply to the subclass's parseResponse. The caller then gets a Message whose what is
 * that request id, whose obj is a NetResponse, and whose arg2 marks the outcome. Nothing is
 * delivered once netControl reports it has been cancelled.
 */
package com.fenvatix.net.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.privino.cake.MyApplication;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonParser;
import com.ralririo.utils.LogUtils;
import com.fenvatix.net.http.HttpTask;
import com.fenvatix.net.http.Response;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.login.ResponseHandler;
import com.fenvatix.net.request2.RequestHelper;
import com.lanrilix.app.baseActivity.ActivityHost;

/**
 * Shared base for the request classes; netControl, context and activity are set once in the
 * constructor and used by every request method and by onMessage.
 */
public abstract class BaseNetRequest implements MessageCallback
{
	protected RequestHelper netControl;
	protected Context context;
	protected ActivityHost activity;
	
	public final String responseClassName = "com.moduleLogin.Register.NetResponse";
	/**
	 * A null host falls back to the application's current activity. If that is also null, the
	 * constructor returns early and all three fields stay null.
	 */
	public BaseNetRequest(ActivityHost myactivity)
	{
		if (myactivity == null) {
			myactivity = (ActivityHost)MyApplication.getInstance().getCurrentActivity();
			if (myactivity == null) {
				return;
			}
		}
		netControl = myactivity.getMyContext().getNetControl();
		context = myactivity.getMyContext();
		activity = myactivity;
	}

	@Override
	public void onMessage(PadMessage netmessage)
	{
		// Both the HTTP result and the PadMessage the subclass built are recovered from the
		// callback message. The PadMessage's what and requestTag are what let the reply be routed
		// back to the original caller.
		Response htpHttpResponseData = RequestHelper.getResponse(netmessage);
		PadMessage mymessage = RequestHelper.getUserMessage(netmessage);
		HttpTask nettask = htpHttpResponseData.responseData;
		Message msg = Message.obtain();
		// The request id becomes Message.what, so a Handler shared by several requests can tell
		// them apart, for example 704 for the member info call.
		msg.what = mymessage.what;
		RequestTag requstData = (RequestTag) mymessage.requestTag;
		Handler handler = requstData.handler;
		Object tag = requstData.tag;
		// 请求被中断移除了
		if (netControl.isCancelled()) {
			return;
		}
		// A result type other than 3 counts as failure. The one exception is a request with
		// cacheImage set: its data is replaced with the parsed result of saveImage for the URL,
		// and processing goes on as if it had succeeded.
		if (htpHttpResponseData.type != 3) {
			if (requstData.cacheImage&&activity!=null) {
				String saveid=activity.getMyContext().getImageController().saveImage(htpHttpResponseData.url);
				htpHttpResponseData.data = JsonParser.parse(saveid);
			}else {
				if (netControl.isCancelled()) {
					return;
				}
				// The cancellation check is repeated just before delivery so that an error is not
				// posted after the request was cancelled while it was running.
				handleError(htpHttpResponseData.type, (String) htpHttpResponseData.data, handler, tag, msg);
				return;
			}
		}		
		// Only ApiResponse payloads are used; any other data object leaves data null, which leads
		// to status 1 below.
		ApiResponse data = null;
		if (htpHttpResponseData.data != null && htpHttpResponseData.data instanceof ApiResponse) {
			data = (ApiResponse) htpHttpResponseData.data;
		}
		String saveResult=null;	
		if (requstData.cacheImage&&data!=null) {
			// The whole reply is serialised before parsing, so that storeImage can save it for
			// this URL once a non-null "data" object is confirmed.
			saveResult=data.toJsonString();
		}
		if (data != null) {
			LogUtils.logError("net", "=="+mymessage.what+"=/n" + data.toJsonString());
		}
		// ResponseHandler may turn the reply into a message text; a non-null text together with a
		// non-zero status sends the reply down the error path.
		String message = ResponseHandler.handleResult(data, activity, mymessage, this, nettask, netControl);
		int Code = 1;
		if (data != null) {
			Code = (int) data.getLong("status");
		}
		if (Code != 0 && message != null) {
			if (netControl.isCancelled()) {
				return;				
			}
			// Type 8 has no case in handleError, so the caller gets code "" with arg2 999 and the
			// server's message as data.
			handleError(8, message, handler, tag, msg);
		} else {
			ApiResponse object = data.getObject("data");
			if (object == null) {
				NetResponse response = new NetResponse();
				response.tag = tag;
				response.data = null;
				msg.obj = response;
				if (handler != null && !netControl.isCancelled()) {
					// 998 in arg2 marks success; the same value is used whether "data" was empty
					// or was parsed.
					msg.arg2 = 998;
					handler.sendMessage(msg);
				}
			} else {
				if (requstData.cacheImage&&activity!=null) {					
					activity.getMyContext().getImageController().storeImage(saveResult, htpHttpResponseData.url);					
				}
				NetResponse response = new NetResponse();
				response.tag = tag;
				msg.obj = response;
				// parseResponse fills response.data according to the request id; ids with no case
				// in the subclass leave it null.
				parseResponse(object, response, mymessage.what);
				if (handler != null&&!netControl.isCancelled()) {
					msg.arg2 = 998;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 统一处理错误
	 * @param type
	 * @param errMsg
	 * @param handler
	 * @param tag
	 * @param msg
	 */
	protected void handleError(int type, String errMsg, Handler handler, Object tag, Message msg) {
		NetResponse mResponse = new NetResponse();
		boolean isCancel = false;
		switch (type) {
		case 1: {
			mResponse.code = "0";
			break;
		}
		case 4: {
			mResponse.code = "1";
			break;
		}
		case 5: {
			mResponse.code = "2";
			break;
		}
		case 6: {
			isCancel = true;
			mResponse.code = "3";
			break;
		}
		default:
			break;
		}
		if (handler != null) {
			if (isCancel) {
				msg.arg2 = 997;
			} else {
				msg.arg2 = 999;
			}
			mResponse.tag = tag;
			mResponse.data = errMsg;
			msg.obj = mResponse;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Subclasses switch on requestType, the PadMessage id their request method used, and store the
	 * parsed model in response.data.
	 */
	protected abstract void parseResponse(ApiResponse json,NetResponse response,int requestType); 
	/**
	 * Travels inside PadMessage.requestTag from the request method to onMessage; cacheImage is
	 * left false by every request method shown.
	 */
	public static class RequestTag
	{
		public Handler handler;
		public boolean cacheImage;
		public Object tag;
	}
	/**
	 * 分页输入参数
	 */
	public static class PageParams{
		/**
		 * Pages start at 1, so an unchanged PageParams sends "1".
		 */
		public int page = 1;
	}
	/**
	 * Payload sent to the caller's Handler: tag echoes the caller's tag, code is set only by
	 * handleError, and data holds either the parsed model or the error text.
	 */
	public static class NetResponse {
		public Object tag;
		public String code = "";
		public Object data;
	}
	
}
