/*
 * Builds shop, brand, and some product and order endpoint URLs from the environment base URL. Two
 * of them add fixed query pairs through RequestUtils.buildQuery, and the order-delete URL also
 * carries the stored token from AppPrefs.
 */
package com.fenvatix.net.url;

import android.content.Context;

import com.privino.cake.AppPrefs;
import com.ralririo.api.ApiClient2;
import com.fenvatix.net.login.RequestUtils;

public class ShopApi extends BaseApi {

	public static String shopNearbyUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "shop?action=nearby&";
		return url;
	}

	public static String brandInfoUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "brand?action=info&";
		return url;
	}

	public static String brandListUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "brand?action=lst&";
		return url;
	}

	/**
	 * Adds the fixed pairs parent_code=home and depth=2 after the action, in the form produced by
	 * RequestUtils.buildQuery.
	 */
	public static String productFilterParamsUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "product?action=filter_params&";

		String[] keys = new String[] { "parent_code", "depth" };
		String[] values = new String[] { "home", "2" };
		url += RequestUtils.buildQuery(context, keys, values);

		return url;
	}

	/**
	 * Appends the same fixed pairs and then the stored token. The token text is concatenated
	 * straight after the buildQuery output, with no separator added here.
	 */
	public static String orderDeleteUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "order?action=delete&";
		String[] keys = new String[] { "parent_code", "depth" };
		String[] values = new String[] { "home", "2" };
		url += RequestUtils.buildQuery(context, keys, values);
		url += "token=" + AppPrefs.getInstance(context).getToken();

		return url;
	}

}
