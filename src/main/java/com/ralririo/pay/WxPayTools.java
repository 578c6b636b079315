/*
 * Builds a WeChat PayReq from a JSON string and sends it through the WeChat SDK if the WeChat app
 * is installed, otherwise showing a toast. The listener is kept in a static field so
 * getPayListener can return it to whichever code later handles WeChat's response, even through
 * another instance. A missing JSON key throws JSONException, which is only printed: no request is
 * sent and the listener is not called.
 */
package com.ralririo.pay;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.privino.cake.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayTools {
	private static final String TAG = WxPayTools.class.getSimpleName();

	private Context mContext;
	private static boolean DEBUG = false;
	/**
	 * Static, so the latest listener is shared across instances; each pay() call replaces it.
	 */
	private static PayListener mPayListener;
	private IWXAPI wxApi;

	public WxPayTools(Context context){
		mContext = context;
	}

	public WxPayTools setDebug(boolean isDebug){
		if(isDebug){
			DEBUG = true;
		}else{
			DEBUG = false;
		}
		return this;
	}

	public void pay(String payParams, PayListener listener) {
		mPayListener = listener;
		wxApi = WXAPIFactory.createWXAPI(mContext, "");

		try {
			JSONObject jsObj = new JSONObject(payParams);
			if(DEBUG)Log.d(TAG + "[pay]", payParams + "");

			PayReq req = new PayReq();
			req.appId = "";
			// Each key is required; getString throws at the first missing one, before anything is
			// sent.
			req.partnerId = jsObj.getString("partnerid");
			req.prepayId = jsObj.getString("prepayid");
			req.nonceStr = jsObj.getString("noncestr");
			req.timeStamp = jsObj.getString("timestamp");
			req.packageValue = jsObj.getString("package");
			req.sign = jsObj.getString("sign");

			if(wxApi.isWXAppInstalled()){
				wxApi.sendReq(req);
			}else{
				Toast.makeText(mContext, R.string.ui_pay_wx_exist_not, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public PayListener getPayListener(){
		return mPayListener;
	}
}
