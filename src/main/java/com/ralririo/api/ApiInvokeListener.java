/*
 * Receives the outcome of an ApiClient2.invoke call on the main thread: at most one of the three
 * result callbacks, plus any progress updates.
 */
package com.ralririo.api;

import org.json.JSONObject;

public interface ApiInvokeListener {
	public abstract void onApiError(String api, ApiError2 e);

	public abstract void onException(String api, Exception e);

	public abstract void onComplete(String api, JSONObject result);

	public abstract void onProgressUpdate(String api, String field, int progress);
}
