/*
 * Builds the single friend-update endpoint URL from the environment base URL, ending in & for
 * further query pairs.
 */
package com.fenvatix.net.url;

import android.content.Context;

import com.ralririo.api.ApiClient2;

public class FriendApi extends BaseApi {

	public static String friendUpdateUrl(Context context) {
		String url = ApiClient2.getInstance(context).getEnv().getBaseUrl() + "/mapi/";
		url += "friend?action=update&";
		return url;
	}

}
