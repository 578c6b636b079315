/*
 * Builds the recommended-app list URL from the environment base URL. For a base B, this gives
 * B/mapi/recommend_app?action=lst&.
 */
package com.fenvatix.net.url;

import android.content.Context;

import com.ralririo.api.ApiClient2;

public class RecommendApi extends BaseApi {

	public static String recommendAppListUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "recommend_app?action=lst&";

		return url;
	}

}
