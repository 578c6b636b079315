/*
 * Runs named API calls off the main thread and reports each outcome to an ApiInvokeListener. One
 * shared instance holds the application context, a preferences file and the chosen ApiEnv. invoke
 * packs parameters and files into Bundles for an AsyncTask. Its background step, request, builds
 * the URL, signs the parameters and sends them through ApiClient3. Progress and the result then
 * return on the main thread, through handleResponse, to the listener.
 */
package com.ralririo.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public final class ApiClient2 {
	private ApiEnv env;
	private Context appContext;
	private SharedPreferences prefs;
	private static ApiClient2 instance = new ApiClient2();

	private ApiClient2() {
	}

	/**
	 * Only fills fields that are still null, so the first context given is the one kept. A stored
	 * -103 selects DEBUG and -102 selects SANDBOX; anything else, including -101 or no stored
	 * value, gives PRODUCTION.
	 */
	public static ApiClient2 getInstance(Context context) {
		if (instance.appContext == null) {
			instance.appContext = context.getApplicationContext();
		}
		if (instance.prefs == null) {
			instance.prefs = instance.appContext.getSharedPreferences("api_config", Context.MODE_PRIVATE);
		}
		if (instance.env == null) {
			// 默认使用生产环境
			switch (instance.prefs.getInt("api_env", 0)) {
			case -103:
				instance.env = ApiEnv.DEBUG;
				break;
			case -102:
				instance.env = ApiEnv.SANDBOX;
				break;
			default:
				instance.env = ApiEnv.PRODUCTION;
			}
		}
		return instance;
	}

	/**
	 * Static, so one setDebug call switches the URL and signing logs for all callers.
	 */
	private static boolean debugMode = false;

	/**
	 * 调试模式控制。默认为false，即调试模式关闭。
	 * 
	 * @param debug
	 *            debug=true：调试模式开启；debug=false：调试模式关闭。
	 * @return ApiClient2
	 */
	public ApiClient2 setDebug(boolean debug) {
		if (debug) {
			debugMode = true;
		} else {
			debugMode = false;
		}
		return instance;
	}

	/**
	 * Api 环境设置。 -102：沙箱环境。-103：调试环境。-101：生产环境
	 * 
	 * @param envType
	 */
	public ApiClient2 setEnv(int envType) {
		// Persists the code so getInstance restores it in a new process; an envType other than
		// -101, -102 or -103 leaves env unchanged, though commit still runs.
		SharedPreferences.Editor edit = prefs.edit();
		switch (envType) {
		case -102:
			instance.env = ApiEnv.SANDBOX;
			edit.putInt("api_env", -102);
			break;
		case -103:
			instance.env = ApiEnv.DEBUG;
			edit.putInt("api_env", -103);
			break;
		case -101:
			instance.env = ApiEnv.PRODUCTION;
			edit.putInt("api_env", -101);
			break;
		}
		edit.commit();
		return instance;
	}

	public ApiEnv getEnv() {
		return instance.env;
	}

	/**
	 * 发起Api请求调用
	 * 
	 * @param api
	 *            API名称
	 * @param params
	 *            API请求参数
	 * @param listener
	 *            API请求结果监听器
	 * @return 任务对象
	 */
	public AsyncTask<Bundle, String, Object> invoke(String api, Bundle params, ApiInvokeListener listener) {
		return invoke(api, params, new ArrayList<HashMap<String, File>>(), listener);
	}

	/**
	 * 发起Api请求调用
	 * 
	 * @param api
	 *            API名称
	 * @param params
	 *            API请求参数
	 * @param multipart
	 *            多媒体数据映射
	 * @param listener
	 *            API请求结果监听器
	 * @return 任务对象
	 */
	public AsyncTask<Bundle, String, Object> invoke(String api, Bundle params, HashMap<String, File> multipart,
			ApiInvokeListener listener) {
		// The map must not be null, since the flattening loop in the next overload reads its key
		// set.
		ArrayList<HashMap<String, File>> list = new ArrayList<HashMap<String, File>>();
		list.add(multipart);
		return invoke(api, params, list, listener);
	}

	/**
	 * 发起Api请求调用
	 * 
	 * @param api
	 *            API名称
	 * @param params
	 *            API请求参数
	 * @param multipart
	 *            多媒体数据映射
	 * @param listener
	 *            API请求结果监听器
	 * @return 任务对象
	 */
	public AsyncTask<Bundle, String, Object> invoke(String api, Bundle params,
			ArrayList<HashMap<String, File>> multipart, ApiInvokeListener listener) {
		if (TextUtils.isEmpty(api)) {
			Log.e("ApiClient", "*∧* -- api invoke: api method must not be null.");
			throw new IllegalArgumentException("api invoke: api method must not be null.");
		}
		if (params == null) {
			params = new Bundle();
		}
		// The name rides inside params to request, which removes it again before signing.
		params.putString("api", api);
		Bundle multi = null;
		// Flattens all maps into one Bundle, so a name repeated across maps keeps the last map's
		// file. With no files, multi stays null and request takes the postEncoded path.
		if (multipart != null) {
			int count = multipart.size();
			if (count > 0) {
				multi = new Bundle();
				for (int i = 0; i < count; i++) {
					HashMap<String, File> multipartOne = multipart.get(i);
					Iterator<String> iterator = multipartOne.keySet().iterator();
					while (iterator.hasNext()) {
						String name = (String) iterator.next();
						multi.putSerializable(name, multipartOne.get(name));
					}
				}
			}
		}
		// The task receives params at index 0 and multi at index 1, as request expects;
		// doInBackground runs on a pool thread and the other callbacks run on the main thread.
		return new AsyncTask<Bundle, String, Object>() {
			@Override
			protected Object doInBackground(Bundle... params) {
				return runRequest(params);
			}

			@Override
			protected void onProgressUpdate(String... values) {
				notifyProgress(values);
			}

			protected Object runRequest(Bundle... params) {
				// Progress travels as two strings, the field name and the number as text, because
				// the task's progress type is String; notifyProgress parses the number back.
				return request(params, new ApiClient3.ProgressListener() {
					@Override
					public void onProgress(String name, int progress) {
						publishProgress(name, progress + "");
					}
				});
			}

			protected void notifyProgress(String... values) {
				listener.onProgressUpdate(api, values[0], Integer.valueOf(values[1]));
			}

			@Override
			protected void onPostExecute(Object result) {
				handleResponse(result, listener);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params, multi);
	}

	/*** Private implements -------------------------------------------------------- */
	// 发送请求
	private Object request(Bundle[] params, ApiClient3.ProgressListener listener) {
		Bundle param = params[0];
		Bundle mParam = params[1];

		String api = param.getString("api");
		param.remove("api");
		String url = buildUrl(this.env.getBaseUrl(), api);
		// key and action exist only to be signed and are removed right after. Example: api
		// user.addrs with id=7 signs the pairs action=addrs, id=7 and key, sorted by name and
		// joined by &.
		param.putString("key", "123456");
		param.putString("action", splitApi(api)[1]);
		param.putString("sign", signParams(param));
		param.remove("action");
		param.remove("key");
		ApiClient3 netController = ApiClient3.getInstance(this.appContext);
		netController.setListener(listener);
		Object response = null;
		// Failures become the result instead of propagating, so handleResponse can report them
		// through onException.
		try {
			if (mParam == null || mParam.size() <= 0)
				response = netController.postEncoded(url, param);
			else
				response = netController.uploadFiles(url, param, mParam);
		} catch (Exception e) {
			response = e;
		}
		// The api name is returned with the response because handleResponse sees only this map.
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("api", api);
		result.put("result", response);
		return result;
	}

	// Handle response
	// 处理返回参数
	private void handleResponse(Object result, ApiInvokeListener listener) {
		if (listener == null) {
			Log.e("ApiClient->handleResponse", "*∧* -- api handle_response: ApiInvokeListener must not be null.");
			throw new IllegalArgumentException("api handle_response: ApiInvokeListener must not be null.");
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) result;
		String api = (String) map.get("api");
		Object response = map.get("result");
		// A stored Exception, or bad JSON including a missing status or msg, goes to onException.
		// A non-zero status goes to onApiError, and status 0 goes to onComplete with data, which
		// is null if absent. A response that is neither Exception nor String, such as null,
		// reaches no callback.
		if (response instanceof Exception) {
			listener.onException(api, (Exception) response);
		} else if (response instanceof String) {
			try {
				JSONObject json = new JSONObject((String) response);
				int status = json.getInt("status");
				if (status != 0) {
					String eMsg = json.getString("msg");
					if (TextUtils.isEmpty(eMsg)) {
						eMsg = "未知错误";
					}
					ApiError2 err = new ApiError2(status, eMsg);
					listener.onApiError(api, err);
					return;
				}
				JSONObject data = json.optJSONObject("data");
				listener.onComplete(api, data);
			} catch (JSONException e) {
				listener.onException(api, e);
			}
		}
	}

	// 构建请求地址
	private String buildUrl(String url, String api) {
		// Example: a base URL without a trailing slash and api user.addrs give
		// base/mapi/user?action=addrs; an existing trailing slash is not doubled.
		StringBuilder sb = new StringBuilder();
		String[] arr = splitApi(api);
		sb.append(url);
		if (!url.endsWith("/")) {
			sb.append("/");
		}
		sb.append("mapi/").append(arr[0]).append("?action=").append(arr[1]);
		if (ApiClient2.debugMode) {
			Log.d("ApiClient[buildUrl]", "^o^ -arr[0]-" + arr[0] + " -- 构建后请求地址：" + sb.toString());
		}
		return sb.toString();
	}

	// 拆解匹配
	private String[] splitApi(String api) {
		// The dot is escaped because split takes a regex; a name without a dot yields one element,
		// and the callers' [1] then throws ArrayIndexOutOfBoundsException.
		return api.split("\\.");
	}

	// 签名
	private String signParams(Bundle param) {
		// A TreeMap with String.compareTo sorts keys by UTF-16 code unit, so uppercase names come
		// before lowercase ones; the signature depends on this order.
		Map<String, String> sort = new TreeMap<String, String>(new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return compareKeys(lhs, rhs);
			}

			public int compareKeys(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});
		for (String key : param.keySet()) {
			// Bundle.getString gives null for non-String values, so those values, like empty ones,
			// are left out of the signature string.
			String value = param.getString(key);
			if (TextUtils.isEmpty(value)) {
				continue;
			}
			sort.put(key, value);
		}
		Set<String> keys = sort.keySet();
		Iterator<String> iterator = keys.iterator();
		boolean isNeed = false;
		StringBuilder sb = new StringBuilder();
		while (iterator.hasNext()) {
			if (isNeed) {
				sb.append("&");
			}
			String key = iterator.next();
			sb.append(key).append("=").append(sort.get(key));
			isNeed = true;
		}
		if (ApiClient2.debugMode) {
			Log.d("ApiClient[sign]", "^o^ -- 排序参数：" + sb.toString());
		}
		// If the algorithm is unavailable, the trace is printed and an empty sign is sent.
		String s = "";
		try {
			s = DigestUtil.digest(sb.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return s;
	}
}
