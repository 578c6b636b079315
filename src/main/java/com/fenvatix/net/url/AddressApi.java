/*
 * Builds the address endpoint URLs. Each one is the environment base URL plus /mapi/ plus a path
 * and action, and ends in & so callers can append more query pairs directly.
 */
package com.fenvatix.net.url;

import android.content.Context;

import com.ralririo.api.ApiClient2;

public class AddressApi extends BaseApi {


	/**
	 * For a base B, this yields B/mapi/addr?action=add&.
	 */
	public static String addAddressUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "addr?action=add&";
		return url;
	}

	public static String updateAddressUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "addr?action=update&";
		return url;
	}



}
