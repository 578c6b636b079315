/*
 * Runs an Alipay payment on a background thread and reports the outcome to a PayListener on the
 * handler's thread. pay() stores the listener and starts a thread that calls PayTask.pay, then
 * sends the raw result string to mHandler as an RQF_PAY message. The handler parses it with Result
 * and maps status "9000" to success, "6001" to cancel, and any other status to failure plus a
 * toast of the result text.
 */
package com.ralririo.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

public class AlipayTools {
	private static final String TAG = "AlipayTools";
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
    /**
     * Static, so setDebug on any instance switches logging for every AlipayTools.
     */
    private static boolean DEBUG = false;

	private PayListener mPayListener;
	private Activity mActivity;

	public AlipayTools(Activity activity) {
		mActivity = activity;
	}
	
	public void setDebug(boolean isDebug){
		if(isDebug){
			DEBUG = true;
		}else{
			DEBUG = false;
		}
	}

	public void pay(final String params, PayListener listener) {
		// Kept in a field because the handler reads it later; a second pay() before the first
		// finishes replaces it, so both results reach the newer listener.
		mPayListener = listener;

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(mActivity);
				String result = alipay.pay(params);

				if(DEBUG)Log.d(TAG + "[pay]", result + "");  // just for debug

				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * listener calls and the Toast run there.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY:
			case RQF_LOGIN: {
				Result result = new Result((String) msg.obj);
				String rs = result.getResultStatus();
				if (TextUtils.equals(rs, "9000")) {
					mPayListener.onPaySucess();
				} else if (TextUtils.equals(rs, "6001")) {
					mPayListener.onPayCancel();
				} else {
					// 此处直接提示内容
					mPayListener.onPayFailue();
					Toast.makeText(mActivity, result.getResult(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};
}
