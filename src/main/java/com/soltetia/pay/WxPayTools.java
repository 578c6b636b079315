/*
 * Sends a WeChat pay request built from a JSON order reply. pay reads prepayid, partnerid,
 * timestamp, packageValue, sign and noncestr into static fields, copies them into a PayReq,
 * registers the app id and sends the request through the WeChat API. The listener and the result
 * code are kept statically.
 */
package com.soltetia.pay;

import com.syvenex.pay.PayDispatcher;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanrilix.app.baseActivity.ActivityHost;
import com.lanrilix.app.baseActivity.MonitoredActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayTools extends ActivityHost.LifeCycleAdapter {
	private static MonitoredActivity activity;
	private static PayDispatcher.PayCallback payListener;
	private static IWXAPI api;
	// 微信请求前戳标识
	private static String prepayId;
	private static String partnerId;
	private static String timeStamp;
	private static String packageValue;
	private static String sign;
	private static String nonceStr;

	public static LocalRetCode retCode = LocalRetCode.ERR_OTHER;


	private static enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
	};

	public static void pay(String string,
			MonitoredActivity activity,PayDispatcher.PayCallback listener) {
		WxPayTools.activity = activity;
		api = WXAPIFactory.createWXAPI(WxPayTools.activity, "YOUR_WX_APP_ID");
		payListener = listener;
		
		try {
			JSONObject json = new JSONObject(string);
			// Without prepayid, retCode becomes ERR_JSON. A JSONException, such as a missing
			// partnerid, leaves retCode unchanged. The request below is built and sent in every
			// case from whatever the static fields hold.
			if (json.has("prepayid")) {
				prepayId = json.getString("prepayid");
				partnerId = json.getString("partnerid");
				timeStamp = json.getString("timestamp");
				packageValue = json.getString("packageValue");
				sign = json.getString("sign");
				nonceStr = json.getString("noncestr");
				retCode = LocalRetCode.ERR_OK;
			} else {
				retCode = LocalRetCode.ERR_JSON;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PayReq req = new PayReq();
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.packageValue = packageValue;
		req.sign = sign;
		api.registerApp("YOUR_WX_APP_ID");
		api.sendReq(req);
	}

	/**
	 * Passes null to the adapter's constructor. Only subclasses or this package can create an
	 * instance, while pay itself is static.
	 */
	protected WxPayTools() {
		super(null);
	}

	@Override
	public void onReleaseSource() {
	}

	
}
