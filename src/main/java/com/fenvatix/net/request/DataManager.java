package com.fenvatix.net.request;

import com.fenvatix.common.json.ApiResponse;
import com.lanrilix.app.baseActivity.ActivityHost;

/**
 * The login session's request object; it is made for a host and sends no request of its own.
 */
public class DataManager extends BaseNetRequest {

	public DataManager(ActivityHost myactivity) {
		super(myactivity);
	}

	@Override
	protected void parseResponse(ApiResponse json, NetResponse response, int requestType) {
	}
}
