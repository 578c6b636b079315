/*
 * Shows one topic as a web page inside the common page frame. newInstance stores the topic id and
 * name as arguments and onCreate reads them back. onCreateView then uses the name as the title and
 * loads the "topic" page under "apph5". The page URL is built from the API environment's base URL
 * and the session parameters plus topic_id. JavaScript is enabled and a JavaScriptInterface for
 * the host activity is exposed to the page under "androidjs". The title back button closes the
 * screen.
 */
package com.ralririo.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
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

@SuppressLint("SetJavaScriptEnabled")
public class TopicInfoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The argument keys here must match those read in onCreate; creating the fragment any other
	 * way leaves getArguments null there.
	 */
	public static TopicInfoFragment newInstance(String topicId, String topicName) {
		TopicInfoFragment fragment = new TopicInfoFragment();
		Bundle arguments = new Bundle();
		arguments.putString("topic_id", topicId);
		arguments.putString("topic_name", topicName);
		fragment.setArguments(arguments);
		return fragment;
	}

	private final static String TAG = TopicInfoFragment.class.getSimpleName();

	private BaseActivity activity;

	private ApiClient2 api;
	private AppPrefs session;
	private CommonPageView pageView;

	private String topicId;
	private String topicName;

	private View rootView;
	private PullToRefreshWebView webContainer;
	private WebView webView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BaseActivity) {
			// Stays null for other host types, and that null is what the page's JavaScript bridge
			// then receives.
			this.activity = (BaseActivity) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = ApiClient2.getInstance(getActivity());
		session = AppPrefs.getInstance(getActivity());

		topicId = getArguments().getString("topic_id");
		topicName = getArguments().getString("topic_name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		pageView = CommonPageView.create(getActivity(), inflater, container);
		pageView.setTitle(topicName);
		pageView.setContentLayout(R.layout.fragment_topic_info);
		pageView.setBackClickListener(this);
		rootView = pageView.getContentView();

		webContainer = (PullToRefreshWebView) rootView.findViewById(R.id.wv_topic_info_pr);
		webView = webContainer.getRefreshableView();
		Bundle request = session.buildRequestParams();
		request.putString("topic_id", topicId);
		// For example, for topic id "7" the request bundle holds the session parameters plus
		// topic_id "7", and DeviceInfo.buildPageUrl combines these with the base URL and the two
		// path names.
		String url = DeviceInfo.buildPageUrl(api.getEnv().getBaseUrl(), "apph5", "topic", request);
		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.addJavascriptInterface(new JavaScriptInterface(activity), "androidjs");
		return pageView.getRootView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Only the title back button is handled; no retry listener is registered on this page.
		case R.id.lay_title_bar_back:
			finish();
			break;
		}
	}

}
