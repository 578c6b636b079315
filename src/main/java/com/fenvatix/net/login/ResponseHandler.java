/*
 * Reads a parsed API response and returns its msg text. For the status codes marked as needing a
 * new login, it builds a RetryHandler on the main looper that holds the failed message, queue,
 * task and controller, passes it to LoginManager.initSession and shows the logout dialog. When a
 * RetryHandler gets arg2 998, it swaps the token in the task URL and resumes the request. With 997
 * or 999 it binds a fresh handler and shows the dialog again.
 */
package com.fenvatix.net.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request2.RequestHelper;
import com.fenvatix.net.http.HttpTask;
import com.lanrilix.app.baseActivity.ActivityHost;
import com.lanrilix.app.baseActivity.MonitoredActivity;

import java.net.URLEncoder;

/**
 * 处理token过期
 */
public class ResponseHandler {

	public static final String handleResult(ApiResponse obj,
			ActivityHost myActivity, PadMessage message,
			BaseNetRequest networkQueue, HttpTask netTask,
			RequestHelper netControl) {
		String back_msg = null;
		// A null response gives a fixed message and never starts the login flow.
		if (obj == null)
			back_msg = "接收到空数据";
		else {
            int code = (int) obj.getLong("status");
            back_msg = obj.getString("msg");
			switch (code) {
			case 107:
			case 108:
			    // 需要重新登录；消息类型为100时不弹出登录对话框
				if (myActivity != null && message.type != 100) {
					MonitoredActivity fatherActivity = myActivity
							.getMyContext();
					RetryHandler handler = createRetryHandler(fatherActivity);
					handler.setRequest(
							message, networkQueue, netTask, netControl);
					LoginManager loginManager=LoginManager.getInstance();
					loginManager.initSession(handler,fatherActivity.getNetControl(),fatherActivity);
					LogoutDialog.showLogoutDialog(fatherActivity);
				}
				break;
			default:
				break;
			}

		}
		return back_msg;
	}

	/** 创建在主线程处理登录结果并重新发送请求的Handler */
	public static RetryHandler createRetryHandler(MonitoredActivity activity) {
		RetryHandler handler = new RetryHandler(Looper.getMainLooper(), activity);
		return handler;
	}

	static class RetryHandler extends Handler {
		private PadMessage message;
		private BaseNetRequest queue;
		private HttpTask task;
		private RequestHelper netController;
		private MonitoredActivity activity;

		public RetryHandler(Looper looper, MonitoredActivity activity) {
			super(looper);
			this.activity = activity;
		}

		public void setRequest( PadMessage message,
				BaseNetRequest networkQueue,HttpTask netWorkTask, RequestHelper netController) {			
			this.message=message;
			this.queue = networkQueue;
			this.task = netWorkTask;
			this.netController = netController;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are ignored until setRequest has supplied a controller.
			if (netController != null) {
				super.handleMessage(msg);
				switch (msg.arg2) {
				case 998:
					// 替换url中的token后重新发送请求
					String url = task.getRequest().url;
					LoginInfo loginInfoData = RequestUtils.getLoginInfo(activity);
					String tokenStr = "token=" + URLEncoder.encode(loginInfoData.getToken());
					// The URL must contain token= followed later by &: for ?token=abc&x=1,
					// oldTokenStr is token=abc and becomes token= plus the current encoded token.
					int indexTokenStart = url.indexOf("token=");
					int indexTokenEnd = url.indexOf("&", indexTokenStart);
					String oldTokenStr = url.substring(indexTokenStart,indexTokenEnd);
	                url = url.replace(oldTokenStr, tokenStr);
					task.getRequest().url = url;

		            	netController.resume(task,
		    					queue, message);
					break;
                case 997:
                case 999:
                	// 重新绑定登录结果的处理并弹出登录提示
                	RetryHandler loginHandler = createRetryHandler(activity);
					loginHandler.setRequest(
							message, queue, task, netController);
					LoginManager.getInstance().bindActivity(loginHandler,activity);
                    break;
				}				
			}
		}
	}
}
