/*
 * Builds the order endpoint URLs from the environment base URL. Each one ends in & for appended
 * parameters.
 */
package com.fenvatix.net.url;

import android.content.Context;

import com.ralririo.api.ApiClient2;

public class OrderApi extends BaseApi {

	/**
	 * The page size is fixed at 100 in the URL. For a base B, the result is
	 * B/mapi/order?action=lst&page_size=100&.
	 */
	public static String orderListUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "order?action=lst&page_size=100&";
		return url;
	}
	
	public static String orderInfoUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "order?action=info&";
		return url;
	}
	
	public static String orderFinishUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "order?action=finish&";
		return url;
	}
	
	public static String orderCancelUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "order?action=cancel&";
		return url;
	}

}
