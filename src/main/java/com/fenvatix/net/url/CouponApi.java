/*
 * Builds the coupon endpoint URLs from the environment base URL. Each one ends in & so that query
 * pairs can be appended.
 */
package com.fenvatix.net.url;

import android.content.Context;

import com.ralririo.api.ApiClient2;

public class CouponApi extends BaseApi {

	public static String couponListUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "coupon?action=lst&";
		return url;
	}
	
	/**
	 * For a base B, this yields B/mapi/coupon?action=valid_brands&.
	 */
	public static String couponValidBrandsUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "coupon?action=valid_brands&";
		return url;
	}
	
	public static String couponBindUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "coupon?action=bind&";
		return url;
	}

}
