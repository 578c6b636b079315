package com.ralririo.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 小浦支付 page: shows the gateway's reply (extra "webcontent", HTML) and returns the boolean
 * extra "pay_status" to request 10000. Leaving the page reports the order as not paid.
 */
public class PFPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra("webcontent"), "text/html", "utf-8", null);
		setContentView(webView);
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("pay_status", false);
		setResult(RESULT_OK, data);
		finish();
	}
}
