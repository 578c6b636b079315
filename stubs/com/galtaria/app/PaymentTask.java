// Stand-in for the BestPay SDK's PaymentTask (not served): no BestPay here; its pay screen closes at once as cancelled.
package com.galtaria.app;

import android.app.Activity;
import android.content.Intent;

public class PaymentTask {
	/** The SDK delivers its result to onActivityResult with this request code. */
	public static final int REQUEST_CODE = 1000;
	private final Activity activity;

	public PaymentTask(Activity activity) {
		this.activity = activity;
	}

	public void pay(String params) {
		Intent intent = new Intent(activity, PaymentActivity.class);
		intent.putExtra("params", params);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
