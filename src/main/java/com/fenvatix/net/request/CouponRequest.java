/*
 * Sends the coupon requests through one send that posts a query with the user's token and tags it
 * with a message code: 401 coupon list, 402 binding a coupon number, 403 valid brands.
 * parseResponse picks the parser by the same code, so a new request needs a new code in both
 * places.
 */
package com.fenvatix.net.request;

import android.os.Handler;

import com.ralririo.coupon.BindCouponResult;
import com.ralririo.coupon.CouponItemList;
import com.ralririo.coupon.ValidBrandItemList;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.net.http.HttpTask;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.login.RequestUtils;
import com.fenvatix.net.url.CouponApi;
import com.lanrilix.app.baseActivity.ActivityHost;

import java.io.UnsupportedEncodingException;

/**
 * 优惠券与充值卡
 */
public class CouponRequest extends BaseNetRequest {

	public CouponRequest(ActivityHost myactivity) {
		super(myactivity);
	}

	/**
	 * 可购买的券; data is a CouponItemList.
	 */
	public HttpTask requestCouponList(Handler handler, Object tag, String type, String brandId) {
		return send(401, CouponApi.couponListUrl(context), handler, tag, new String[]{"type", "brand_id"},
				new String[]{type, brandId});
	}

	/**
	 * 绑定券码; data is a BindCouponResult.
	 */
	public HttpTask bindCoupon(Handler handler, Object tag, String couponNo, String type) {
		return send(402, CouponApi.couponBindUrl(context), handler, tag, new String[]{"coupon_no", "type"},
				new String[]{couponNo, type});
	}

	/**
	 * 可用品牌; data is a ValidBrandItemList.
	 */
	public HttpTask requestValidBrands(Handler handler, Object tag) {
		return send(403, CouponApi.couponValidBrandsUrl(context), handler, tag, null, null);
	}

	/**
	 * Names and values pair by position; null arrays add no fields, as requestValidBrands uses.
	 */
	private HttpTask send(int what, String url, Handler handler, Object tag, String[] names, String[] values) {
		byte[] body = null;
		try {
			body = RequestUtils.buildQuery(context, names, values).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		PadMessage imessage = new PadMessage(what);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		// The code set on the message has to match a case in parseResponse, or the reply's data
		// stays unset.
		return netControl.postWithToken(url, this, body, imessage);
	}

	@Override
	protected void parseResponse(ApiResponse json, NetResponse response, int requestType) {
		switch (requestType) {
		case 401:
			response.data = CouponItemList.parser(json);
			break;
		case 402:
			response.data = BindCouponResult.parser(json);
			break;
		case 403:
			response.data = ValidBrandItemList.parser(json);
			break;
		// Unknown codes leave data unset.
		default:
			break;
		}
	}
}
