/*
 * Posts payment parameters to a server URL and shows the returned page in PFPayActivity. Both pay1
 * and pay parse a JSON string for "plains", "data", "sign" and "url", then on a new thread send
 * data, sign and plains to url through ApiClient3.postRaw. The response is passed as the
 * "webcontent" extra to PFPayActivity, started for result with request code 10000, so the context
 * must be an Activity. On a network error pay1 shows a toast while pay calls the listener's
 * onPayFailue, both on the main thread via mHandler.
 */
package com.ralririo.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.privino.cake.R;
import com.ralririo.api.ApiClient3;
import com.ralririo.ui.order.PFPayActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class BfPayTools {
	private static final String TAG = BfPayTools.class.getSimpleName();

	private Context mContext;
	/**
	 * Static, so setDebug on any instance affects all BfPayTools objects; setDebug returns this
	 * for chaining.
	 */
	private static boolean DEBUG = false;

	public BfPayTools(Context context){
		mContext = context;
	}

	public BfPayTools setDebug(boolean isDebug){
		if(isDebug){
			DEBUG = true;
		}else{
			DEBUG = false;
		}
		return this;
	}

	/**
	 * Instance state filled by pay1 and read later by its worker thread; keys absent from the JSON
	 * keep their previous value, or "" on first use.
	 */
	String plains = "";
	String data = "";
	String sign = "";
	String url = "";

	public void pay1(String payParams){
		try {
			JSONObject jsObj = new JSONObject(payParams);

			// Unknown keys are ignored; a non-string value throws ClassCastException, caught
			// below, so no request is sent.
			Iterator<String> it = jsObj.keys();  
			while (it.hasNext()) {
				String json_key = (String) it.next();
				String value = (String) jsObj.get(json_key);

				if ("plains".equals(json_key)) {
					plains = value;
				} else if ("data".equals(json_key)) {
					data = value;
				} else if ("sign".equals(json_key)) {
					sign = value;
				} else if ("url".equals(json_key)) {
					url = value;
				}
			}

			// The thread reads the fields when it runs, so a second pay1 call made before that can
			// change what the first request sends.
			new Thread(new Runnable() {
				public void run() {
					Bundle param = new Bundle();
					param.putString("data", data);
					param.putString("sign", sign);
					param.putString("plains", plains);
					ApiClient3 netController = ApiClient3.getInstance(mContext);
					try {
						String result = netController.postRaw(url, param);
						
						Intent intent = new Intent(mContext, PFPayActivity.class);
						intent.putExtra("webcontent", (String)result);
						((Activity)mContext).startActivityForResult(intent, 10000);
					} catch (Exception e) {
						// Toast must run on the main thread, hence the post rather than a direct
						// call from the worker.
						mHandler.post(new Runnable() {
							public void run() {
								Toast.makeText(mContext, R.string.ui_pay_cannot, Toast.LENGTH_SHORT).show();
							}
						});
					} 
				}
			}).start();
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread whichever thread created
	 * this object.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	public void pay(String payParams, PayListener listener) {
		try {
			JSONObject jsObj = new JSONObject(payParams);
			
			// getString throws JSONException when a key is missing; the outer catch only prints
			// it, so nothing is sent and the listener is never called.
			String plains = jsObj.getString("plains");
			String data = jsObj.getString("data");
			String sign = jsObj.getString("sign");
			String url = jsObj.getString("url");
			
			
			new Thread(new Runnable() {
				public void run() {
					Bundle param = new Bundle();
					param.putString("data", data);
					param.putString("sign", sign);
					param.putString("plains", plains);
					ApiClient3 netController = ApiClient3.getInstance(mContext);
					try {
						String result = netController.postRaw(url, param);
						
						Intent intent = new Intent(mContext, PFPayActivity.class);
						intent.putExtra("webcontent", (String)result);
						((Activity)mContext).startActivityForResult(intent, 10000);
					} catch (Exception e) {
						mHandler.post(new Runnable() {
							public void run() {
								// Only failure is reported to the listener here; the outcome of
								// PFPayActivity is not passed to it by this class.
								listener.onPayFailue();
							}
						});
					} 
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an unconnected connection; for https it installs a TLS socket factory with no client
	 * keys.
	 */
	@SuppressLint("TrulyRandom")
	private HttpURLConnection getConnection(String urls) throws IOException {
		URL url = new URL(urls);
		HttpURLConnection connection = null;
		if ("https".equals(url.getProtocol())) {
			SSLContext ssl;
			try {
				ssl = SSLContext.getInstance("TLS");

				// null trust managers: the platform's default certificate checks apply
				ssl.init(new KeyManager[0], null, new SecureRandom());
			} catch (NoSuchAlgorithmException e) {
				// Both setup errors are rethrown as IOException keeping only the message, so
				// callers handle one exception type.
				throw new IOException(e.getMessage());
			} catch (KeyManagementException e) {
				throw new IOException(e.getMessage());
			}
			HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
			connection = c;
			c.setSSLSocketFactory(ssl.getSocketFactory());
		} else {
			connection = (HttpURLConnection) url.openConnection();
		}
		return connection;
	}
}
