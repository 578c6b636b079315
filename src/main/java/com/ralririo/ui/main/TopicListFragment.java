/*
 * Shows the topic list as a web page inside the common page frame, loading the "topic_lst" page
 * under "apph5" with the session parameters. TopicWebViewClient links the page frame to page
 * loading. Loading starts by showing the spinner, and a finished load shows either content or a
 * retryable error. The choice depends on the loadError flag that onReceivedError sets. Tapping the
 * error view clears the flag and reloads the WebView, so a reload only shows content if no error
 * is reported again.
 */
package com.ralririo.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.ralririo.api.ApiClient2;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommonPageView;
import com.ralririo.ui.common.JavaScriptInterface;
import com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class TopicListFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = TopicListFragment.class.getSimpleName();

	private BaseActivity activity;

	private ApiClient2 api;
	private AppPrefs session;
	private CommonPageView pageView;

	private View rootView;
	private PullToRefreshWebView webContainer;
	private WebView webView;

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
		api = ApiClient2.getInstance(getActivity());
		session = AppPrefs.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		pageView = CommonPageView.create(getActivity(), inflater, container);
		pageView.setTitleRes(R.string.ui_topic_title);
		pageView.setContentLayout(R.layout.fragment_topic_list);
		// The retry tap on the error view comes back to onClick as lay_error_main.
		pageView.setRetryListener(this);
		rootView = pageView.getContentView();

		webContainer = (PullToRefreshWebView) rootView.findViewById(R.id.wv_topic_list_pr);
		webView = webContainer.getRefreshableView();
		String url = DeviceInfo.buildPageUrl(api.getEnv().getBaseUrl(), "apph5", "topic_lst", session.buildRequestParams());
		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		// Exposes a JavaScriptInterface for the host activity to page scripts under the name
		// "androidjs".
		webView.addJavascriptInterface(new JavaScriptInterface(activity), "androidjs");
		webView.setWebViewClient(new TopicWebViewClient());
		return pageView.getRootView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lay_error_main:
			// Cleared before reload so the reloaded page is judged only by its own errors.
			loadError = false;
			webView.reload();
			break;
		}
	}

	/**
	 * Shared between onClick and TopicWebViewClient; onPageFinished reads it to choose between
	 * content and the error view.
	 */
	private boolean loadError = false;

	private class TopicWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageView.showLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The result depends on onReceivedError having run before the page finishes. Once set,
			// the flag holds until the next retry tap.
			if (loadError) {
				pageView.showError("加载出错，点击刷新试试！");
			} else {
				pageView.showContent();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Records the failure and shows a short toast; the error view itself appears only when
			// onPageFinished runs.
			activity.showToast("加载出错");
			loadError = true;
		}

	}

}
