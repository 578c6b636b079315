/*
 * Uploads a push registration id in the background. updatePushId starts this service with an
 * update_push_id intent. onStartCommand then adds the id as push_user_id to the session's request
 * parameters and invokes common.update_push_id. The service stops itself once that call completes,
 * returns an API error or throws. onCreate obtains the API client and the preferences, and it runs
 * before the first onStartCommand that uses them.
 */
package com.ralririo.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.privino.cake.AppPrefs;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;

import org.json.JSONObject;

public class PushService extends Service implements ApiInvokeListener {
	
	private ApiClient2 apiClient;
	private AppPrefs session;
	
	public static void updatePushId(Context ctx, String pushId) {
		// A null context is ignored, but a null pushId is still sent as the extra.
		if (ctx==null)
			return;
		Intent intent = new Intent(ctx, PushService.class);
		intent.putExtra("push_id", pushId);
		intent.setAction("update_push_id");
		ctx.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		apiClient = ApiClient2.getInstance(getApplicationContext());
		session = AppPrefs.getInstance(getApplicationContext());
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {        
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		String action = intent.getAction();
		// A non-null intent must carry an action, since switching on a null String throws
		// NullPointerException. Actions other than update_push_id do nothing and leave the service
		// running.
		switch (action) {
		case "update_push_id": {
			String pushId = intent.getStringExtra("push_id");
			Bundle params = session.buildRequestParams();
			params.putString("push_user_id", pushId);
			apiClient.invoke("common.update_push_id", params, this);
			break;
		}
		default:
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service works only through startService.
		return null;
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onComplete(String event, JSONObject result) {
		switch (event) {
		case "common.update_push_id":
			// Stops on success. Errors and exceptions also stop the service.
			stopSelf();
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressUpdate(String event, String id, int progress) {
	}

	@Override
	public void onException(String event, Exception e) {
		// Stopping here as well keeps a failed upload from leaving the service running.
		if ("common.update_push_id".equals(event))
			stopSelf();
	}

	@Override
	public void onApiError(String event, ApiError2 e) {
		if ("common.update_push_id".equals(event))
			stopSelf();
	}

}
