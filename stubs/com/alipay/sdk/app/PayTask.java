// Stand-in for the Alipay SDK's PayTask (not served): no Alipay here, so every payment answers "cancelled" (status 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Answers in the SDK's result form: resultStatus={...};memo={...};result={...}. */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
