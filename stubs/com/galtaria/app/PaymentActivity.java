// Stand-in for the BestPay SDK's pay screen (not served): it closes at once, cancelled, with result "cancel".
package com.galtaria.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("result", "cancel");
		setResult(RESULT_CANCELED, data);
		finish();
	}
}
