/*
 * Posts the recommended-app request with no fields of its own and, for message code 1001, turns
 * the reply into app items through AppItemInfo.parserData.
 */
package com.fenvatix.net.request;

import android.os.Handler;

import com.ralririo.appdown.AppItemInfo;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.net.http.HttpTask;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.login.RequestUtils;
import com.fenvatix.net.url.RecommendApi;
import com.lanrilix.app.baseActivity.ActivityHost;

import java.io.UnsupportedEncodingException;

/**
 * 推荐应用; data is an ArrayList of AppItemInfo, or null when there is none.
 */
public class AppListRequest extends BaseNetRequest {

	public AppListRequest(ActivityHost myactivity) {
		super(myactivity);
	}

	public HttpTask request(Handler handler, Object tag) {
		byte[] body = null;
		try {
			// Null name and value arrays give buildQuery no request fields of its own.
			body = RequestUtils.buildQuery(context, null, null).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		PadMessage imessage = new PadMessage(1001);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		return netControl.postWithToken(RecommendApi.recommendAppListUrl(context), this, body, imessage);
	}

	@Override
	protected void parseResponse(ApiResponse json, NetResponse response, int requestType) {
		// A reply under any other code is left unparsed.
		if (requestType == 1001) {
			response.data = AppItemInfo.parserData(json);
		}
	}
}
