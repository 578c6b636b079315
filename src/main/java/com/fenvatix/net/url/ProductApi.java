/*
 * Builds product-related endpoint URLs from the environment base URL plus /mapi/. These cover
 * listing, detail, search, filters, topics and sharing, and also the like and comment paths. Each
 * URL ends in & so that callers add their own query pairs, and the base URL is read again on every
 * call.
 */
package com.fenvatix.net.url;

import android.content.Context;

import com.ralririo.api.ApiClient2;

public class ProductApi extends BaseApi {

	public static String homePageProductsUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "product?action=home_page_products&";
		return url;
	}

	public static String productShareUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "product?action=share&";
		return url;
	}
	
	/**
	 * Uses the like path rather than product, so for a base B the result is
	 * B/mapi/like?action=toggle&.
	 */
	public static String likeToggleUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "like?action=toggle&";
		return url;
	}
	
	public static String productListUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "product?action=lst&";
		return url;
	}
	
	public static String productInfoUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "product?action=info&";
		return url;
	}
	
	/**
	 * Returns the bare action with no fixed parameters, unlike ShopApi.productFilterParamsUrl,
	 * which adds parent_code and depth.
	 */
	public static String productFilterParamsUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "product?action=filter_params&";
		return url;
	}
	
	public static String productSearchUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "product?action=search&";
		return url;
	}
	
	public static String topicProductListUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "product?action=topic_product_lst&";
		return url;
	}
	
	/**
	 * Uses the comment path: B/mapi/comment?action=add& for a base B.
	 */
	public static String commentAddUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "comment?action=add&";
		return url;
	}
	
}
