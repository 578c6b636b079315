// Stand-in for the UnionPay SDK's UPPayAssistEx (not served): no UnionPay plugin here; the bundled pay screen answers "cancel".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	public static final int PLUGIN_NOT_FOUND = -1;
	/** The SDK delivers its result to onActivityResult with this request code. */
	public static final int REQUEST_CODE = 10;

	public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
		return PLUGIN_NOT_FOUND;
	}

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("paydata", orderInfo);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
