/*
 * Hosts a WebView page whose URL is built from the session's request parameters and the selected
 * city name. The view switches between loading, error and page states. IntentionWebViewClient
 * drives those states: a page start shows loading, an error sets hasError and shows a toast, and a
 * page finish shows either the error view or the page depending on hasError. Picking a new city
 * through ChooseCityActivity rebuilds the URL with the new city and loads it, and tapping the
 * error view reloads.
 */
package com.syvenex.intention;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.syvenex.city.ChooseCityActivity;
import com.syvenex.city.CityBean;
import com.ralririo.api.ApiClient2;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.JavaScriptInterface;

/**
 * 意向网页Fragment
 * 
 */
public class IntentionWebFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = IntentionWebFragment.class.getSimpleName();

	/**
	 * This stays null when the host is not a BaseActivity, yet the JavaScript bridge, the city
	 * picker and the error toast all use it.
	 */
	private BaseActivity activity;

	private AppPrefs userSession;

	private ApiClient2 apiClient;

	private View rootView;
	private View loadingView;
	private View errorView;
	private WebView webView;
	private WebView errorWebView;
	private String url;

	private TextView addressText;
	private View checkAddressView;

	/**
	 * This flag is shared between the click and result handlers, which clear it, and the
	 * WebViewClient, which sets it on error and reads it when a page finishes.
	 */
	private boolean hasError = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BaseActivity) {
			this.activity = (BaseActivity) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userSession = AppPrefs.getInstance(getActivity());
		apiClient = ApiClient2.getInstance(getActivity());
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_intentionweb, null);
		loadingView = rootView.findViewById(R.id.loading_page_content);
		errorView = rootView.findViewById(R.id.error_page_content);
		checkAddressView = rootView.findViewById(R.id.check_address);
		addressText = (TextView) rootView.findViewById(R.id.address);
		webView = (WebView) rootView.findViewById(R.id.wv_topic_list_pr);
		// Index 1 of getCity() is the city name, and it is also sent as city_name in the URL
		// below.
		addressText.setText(userSession.getCity()[1]);

		rootView.findViewById(R.id.fh_page_back).setOnClickListener(this);
		rootView.findViewById(R.id.explain).setOnClickListener(this);
		errorView.setOnClickListener(this);
		checkAddressView.setOnClickListener(this);

		Bundle params = userSession.buildRequestParams();
		params.putString("city_name", userSession.getCity()[1]);
		// The first URL uses the "h5" segment and only city_name on top of the session parameters.
		url = DeviceInfo.buildPageUrl(apiClient.getEnv().getBaseUrl(), "h5", "to_your_mind", params);

		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		// Pages can reach native code through the JavaScriptInterface object, which is exposed to
		// the page's scripts as "androidjs".
		webView.addJavascriptInterface(new JavaScriptInterface(activity), "androidjs");
		webView.setWebViewClient(new IntentionWebViewClient());
		// Software rendering is forced for this WebView, so its drawing does not use the
		// hardware-accelerated path.
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		return rootView;
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 200 matches the result code passed to showCitys in onClick. The request code is not
		// checked, so any child result with code 200 and a "city" extra is handled here.
		if (resultCode == 200) {
			CityBean city = data.getParcelableExtra("city");
			if (city != null) {
				addressText.setText(city.name);
				Bundle params = userSession.buildRequestParams();
				params.putString("city_name", city.name);
				params.putString("city_id", city.id);
				// A picked city rebuilds the URL with the "apph5" segment and adds city_id next to
				// city_name.
				url = DeviceInfo.buildPageUrl(apiClient.getEnv().getBaseUrl(), "apph5", "to_your_mind", params);
				hasError = false;
				webView.loadUrl(url);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh_page_back:
			finish();
			break;
		case R.id.error_page_content:
			// hasError is cleared before the reload, so the coming onPageFinished can show the
			// page again.
			hasError = false;
			webView.reload();
			break;
		case R.id.check_address:
			// Request code 100 and result code 200 are handed to the picker. The result returns
			// through onActivityResult.
			ChooseCityActivity.showCitys(activity, 100, 200, "选择城市", null);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void showWebView() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	public void showErrorView() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
	}

	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
	}

	private class IntentionWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Every page start, including reloads and in-page navigations, covers the WebView with
			// the loading view.
			showLoadingView();
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// Only a tap on the error view or a new city pick clears hasError. Until then, every later page finish
			// shows the error view, even for a load that succeeded.
			if (hasError) {
				showErrorView();
			} else {
				showWebView();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The toast shows at once, but the error view only appears when onPageFinished reads
			// the flag.
			activity.showToast("加载出错");
			hasError = true;
		}

	}

}
