// Stand-in for the secondpay payment SDK (com.secondpay, not served): no such payment app here, so every payment answers failure (unpaid).
package com.secondpay.pay;

import android.app.Activity;

import com.syvenex.pay.PayDispatcher;

public class SecondPayTools {

	public static void pay(String params, Activity activity, PayDispatcher.PayCallback callback) {
		callback.onFailure();
	}
}
