// Stand-in for the thirdpay payment SDK (com.thirdpay, not served): no such payment app here, so every payment answers failure (unpaid).
package com.thirdpay.pay;

import android.app.Activity;

import com.syvenex.pay.PayDispatcher;

public class ThirdPayTools {

	public static void pay(String params, Activity activity, PayDispatcher.PayCallback callback) {
		callback.onFailure();
	}
}
