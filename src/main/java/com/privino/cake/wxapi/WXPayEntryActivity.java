/*
 * Receives WeChat payment results by handing each delivered intent to an IWXAPI with itself as
 * handler. onResp maps the error code to the success, cancel or failure callback of the listener
 * that WxPayTools returns. Failures also toast the code and message, and every outcome closes the
 * activity.
 */
package com.privino.cake.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralririo.pay.WxPayTools;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		// Handles the intent passed in, which was also just stored with setIntent.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq resp) {
	}

	@Override
	public void onResp(BaseResp resp) {
		
		if (resp.errCode == 0) {// 交易成功
			// Each branch builds its own WxPayTools; when getPayListener returns null, no callback
			// is made and the activity still closes.
			WxPayTools wxpay = new WxPayTools(this);
			if (wxpay.getPayListener() != null) {
				wxpay.getPayListener().onPaySucess();
			}
		} else if (resp.errCode == -2) {// 自行取消
			WxPayTools wxpay = new WxPayTools(this);
			if (wxpay.getPayListener() != null) {
				wxpay.getPayListener().onPayCancel();
			}
		} else {
			WxPayTools wxpay = new WxPayTools(this);
			if (wxpay.getPayListener() != null) {
				wxpay.getPayListener().onPayFailue();
			}
			// Shows both the numeric code and the SDK's error text, e.g. a code with an empty
			// message still shows the code.
			Toast.makeText(this, "错误信息：" + resp.errCode + "，" + resp.errStr,
					Toast.LENGTH_SHORT).show();

		}
		finish();
	}
}
