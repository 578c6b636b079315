package com.ralririo.pay;

import android.app.Activity;
import android.content.Context;

import com.galtaria.app.PaymentTask;

/**
 * BestPay (翼支付): hands the server's pay params to the BestPay SDK. Its answer reaches the
 * activity's onActivityResult with request code 1000 (RESULT_OK paid, RESULT_CANCELED cancelled).
 */
public class BestPayTools {

	private Context mContext;
	private static boolean DEBUG = false;

	public BestPayTools(Context context) {
		mContext = context;
	}

	public BestPayTools setDebug(boolean isDebug) {
		DEBUG = isDebug;
		return this;
	}

	public void pay(String payParams) {
		new PaymentTask((Activity) mContext).pay(payParams);
	}
}
