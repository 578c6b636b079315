/*
 * Builds member-related endpoint URLs from the environment base URL, each ending in & so that
 * parameters can be appended.
 */
package com.fenvatix.net.url;

import android.content.Context;

import com.ralririo.api.ApiClient2;

public class MemberApi extends BaseApi {

	public static String memberUpdateUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "member?action=update&";
		return url;
	}
	
	public static String memberMoneyUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "member?action=money&";
		return url;
	}
	
	/**
	 * The path is msg, not member, so this targets the message list endpoint.
	 */
	public static String msgListUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "msg?action=lst&";
		return url;
	}

}
