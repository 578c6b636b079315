/*
 * Fragment that shows a web page inside a title bar, with pull-to-refresh, loading and error
 * views, sharing and a login gate. newInstance packs the URL, title, event title and login flag
 * into arguments, and onCreate reads them back with defaults. onCreateView builds the views,
 * configures the WebView and then either loads the URL or asks the user to log in. The
 * WebViewClient and a 30-second timeout handler share loadFailed and showLoading to choose between
 * the loading, content and error views. After the login button is pressed, a preference listener
 * waits for a new token, writes it into the URL and reloads.
 */
package com.ralririo.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.seek.SeekActivity;
import com.ralririo.api.ApiClient2;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.ui.main.CartFragment;
import com.ralririo.ui.main.MainActivity;
import com.ralririo.ui.other.SharePopupWindow;
import com.ralririo.utils.X5WebView;
import com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshBase;
import com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshWebView;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

public class CommWebFragment extends Fragment implements
		DialogInterface.OnClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener,
		View.OnClickListener {

	private static final String logTag = CommWebFragment.class.getSimpleName();

	private String url;
	private String title;
	private String eTitle;

	private X5WebView webView;

	ApiClient2 apiClient;

	private View titleBarRight;

	/**
	 * When true and no token is stored, the page is not loaded until login supplies one.
	 */
	private boolean checkLogin = false;

	/**
	 * Set by a load error or by the timeout, and cleared at each page start. onPageFinished reads
	 * it to pick the error view over the content.
	 */
	private boolean loadFailed = false;

	private CommonPageView titleBar;

	private View rootView;

	private PullToRefreshWebView pullToRefresh;

	private String shareTitle;
	private String shareContent;
	private String shareTlContent;
	private String shareUrl;
	private String shareImageUrl;
	private String channel;
	private AppPrefs userManager;

	private SharePopupWindow sharePopup;
	/**
	 * Cleared by pull-to-refresh so the next page start keeps the refresh indicator instead of the
	 * full loading view. onPageStarted then sets it back to true.
	 */
	private boolean showLoading = true;

	private BaseActivity activity;

	/**
	 * Handles message 1, which is posted 30 seconds after each page start and removed when the
	 * page finishes. If it arrives while progress is still below 100, the load is stopped and
	 * marked failed. The error text depends on whether any network is connected or connecting.
	 */
	@SuppressLint("HandlerLeak")
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// isAdded guards against the message arriving after the fragment has left its
				// activity, when getActivity would return null.
				if (isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (webView.getProgress() < 100) {
								loadFailed = true;
								webView.stopLoading();

								if (!isNetworkAvailable(getActivity())) {
									titleBar.showError("当前网络无法连接\n请点击屏幕重新加载");
								} else {
									titleBar.showError("网络不给力，加载失败\n请点击屏幕重新加载");
								}
							}
						}
					});

				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Arguments survive fragment recreation, unlike constructor fields. An empty title or eTitle
	 * gets a default in onCreate.
	 */
	public static CommWebFragment newInstance(String url, String title,
			String eTitle, boolean checkLogin) {

		CommWebFragment fragment = new CommWebFragment();

		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("title", title);
		args.putString("e_title", eTitle);
		args.putBoolean("check_login", checkLogin);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a BaseActivity is kept; onCreate and the view setup call through this field.
		if (activity instanceof BaseActivity) {
			this.activity = (BaseActivity) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		try {
			// Build.VERSION.SDK is a string, so it has to be parsed. Any failure is ignored, and
			// hardware acceleration is then simply not requested.
			if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
				activity.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}

		} catch (Exception e) {

		}

		apiClient = ApiClient2.getInstance(getActivity());
		userManager = AppPrefs.getInstance(getActivity());

		url = getArguments().getString("url");
		checkLogin = getArguments().getBoolean("check_login");

		title = getArguments().getString("title");
		title = TextUtils.isEmpty(title) ? getString(R.string.app_name) : title;

		eTitle = getArguments().getString("e_title");
		// eTitle selects the right-button behaviour and names the analytics page; for example,
		// PaySuccess gives the page CommWebFragment_PaySuccess. An empty value becomes
		// InternalUrl.
		eTitle = TextUtils.isEmpty(eTitle) ? "InternalUrl" : eTitle;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		titleBar = CommonPageView.create(getActivity(), inflater, container);
		titleBar.setContentLayout(R.layout.fragment_comm_web);

		titleBar.setTitle(title);

		titleBar.setRetryListener(this);
		titleBar.setBackClickListener(this);

		// For three fixed titles the title bar switches to its search layout. Back finishes the
		// activity, the search box opens SeekActivity with a null title and brand, and the right
		// button opens the cart in a new CommFragmentActivity.
		if (title.equals("蛋糕预定") || title.equals("零食小吃")
				|| title.equals("鲜花预定")) {
			titleBar.searchTitle.setVisibility(View.VISIBLE);
			titleBar.normalTitle.setVisibility(View.GONE);

			titleBar.backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 返回事件
					activity.finish();
				}
			});
			titleBar.searchLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, SeekActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", null);
					bundle.putString("brandid", null);
					intent.putExtras(bundle);
					activity.startActivity(intent);
					MobclickAgent.onEvent(getActivity(), "click_home_search");
				}
			});
			titleBar.rightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 购物车
					CommFragmentActivity.start(activity, CartFragment
							.newInstance(1));

				}
			});
		}

		// The share icon is set for every page, but for PaySuccess and ConfirmReceipt the right
		// side shows the home text instead.
		titleBar.setRightIcon(getResources().getDrawable(
				R.drawable.titlebar_share), this);

		switch (eTitle) {
		case "PaySuccess":
		case "ConfirmReceipt":
			titleBar.setRightText(getString(R.string.ui_home_title), this);
			break;
		default:
			break;
		}
		rootView = titleBar.getContentView();

		pullToRefresh = (PullToRefreshWebView) rootView
				.findViewById(R.id.wv_comm_web);

		webView = pullToRefresh.getRefreshableView();

		titleBarRight = titleBar.getRootView().findViewById(
				R.id.lay_title_bar_right);

		pullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<X5WebView>() {
					@Override
					public void onRefresh(PullToRefreshBase<X5WebView> refreshView) {
						showLoading = false;
						refreshView.getRefreshableView().reload();
					}
				});

		// On any other page the right area stays hidden until setShareInfo supplies share data and
		// shows it.
		switch (eTitle) {
		case "PaySuccess":
		case "ConfirmReceipt":
			titleBarRight.setVisibility(View.VISIBLE);
			break;
		default:
			titleBarRight.setVisibility(View.GONE);
			break;
		}

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		// Pages can call into JavaScriptInterface under the name androidjs, which needs JavaScript
		// turned on.
		webView.addJavascriptInterface(new JavaScriptInterface(activity),
				"androidjs");
		initWebSettings();

		webView.setWebViewClient(new CommWebViewClient());
		WebSettings webSetting = webView.getSettings();
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);

		webSetting.setAppCacheEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);

		webSetting.setGeolocationEnabled(true);
		// Long.MAX_VALUE leaves the app cache without a practical size limit. Cache, database and
		// geolocation data go in directories private to the app.
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		webSetting.setAppCachePath(activity.getDir("appcache", 0).getPath());
		webSetting.setDatabasePath(activity.getDir("databases", 0).getPath());
		webSetting.setGeolocationDatabasePath(activity.getDir("geolocation", 0)
				.getPath());
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

		// Without a token, the dialog buttons decide what happens: positive waits for login,
		// negative closes the activity. In the login case the URL is loaded later, by
		// onSharedPreferenceChanged.
		if (checkLogin && TextUtils.isEmpty(userManager.getToken())) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle("温馨提示");
			builder.setMessage("亲，您还没有登录哦，快去登录吧！");
			builder.setPositiveButton(R.string.ui_common_confirm, this);
			builder.setNegativeButton(R.string.ui_common_cancel, this);
			builder.create().show();

		} else {
			webView.loadUrl(url);
		}

		// Pull-to-refresh is only enabled while the page is scrolled to the top
		webView.setOnScrollListener(new X5WebView.OnScrollListener() {

			@Override
			public void onScroll(int scrollY) {
				if (scrollY == 0) {
					pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
				} else {
					pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
				}

			}
		});

		CookieSyncManager.createInstance(activity);
		CookieSyncManager.getInstance().sync();
		return titleBar.getRootView();
	}

	@SuppressLint("NewApi")
	private void initWebSettings() {
	}

	@Override
	public void onResume() {
		super.onResume();

		// onPageStart here and onPageEnd in onPause use the same name so the analytics calls pair
		// up.
		MobclickAgent.onPageStart(logTag + "_" + eTitle);

		switch (eTitle) {
		case "PaySuccess":// 支付完成成功页
			MobclickAgent.onEvent(getActivity(), "done_pay_success");
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(logTag + "_" + eTitle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_title_bar_back:
			getActivity().finish();
			break;
		case R.id.lay_error_main:
			webView.reload();
			break;
		case R.id.lay_title_bar_right:
			switch (eTitle) {
			case "PaySuccess":
				MainActivity.launch(getActivity());
				MobclickAgent.onEvent(getActivity(), "click_web_pay_success_home");
				break;
			case "ConfirmReceipt":
				MainActivity.launch(getActivity());
				MobclickAgent.onEvent(getActivity(),
						"click_web_confirm_receipt_home");
				break;
			// On these pages the right area only becomes visible after setShareInfo has run while
			// the fragment was added, which is also when sharePopup is created.
			default:
				// 分享按钮
				sharePopup.show2(getActivity());

				MobclickAgent.onEvent(getActivity(), "click_web_share_btn", shareTitle);
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stores share data for the popup. If the fragment is not yet added, the values are kept but
	 * no popup is built and the button stays hidden.
	 */
	public void setShareInfo(String shareTitle, String shareContent,
			String shareTlContent, String shareUrl, String iUrl, String channel) {

		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
		this.shareTlContent = shareTlContent;
		this.shareUrl = shareUrl;
		this.shareImageUrl = iUrl;
		this.channel = channel;

		if (isAdded()) {
			sharePopup = SharePopupWindow
					.create(getActivity().getApplicationContext(),
							this.shareTitle, this.shareContent,
							this.shareTlContent, this.shareUrl,
							this.shareImageUrl, this.channel);

			titleBarRight.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		switch (key) {
		case "token":
			String token = sharedPreferences.getString(key, "");

			if (url.contains("token")) {
				// An existing parameter is rewritten: a=1&token=old becomes a=1&token=new.
				// Otherwise the token is appended, with an & added unless the URL already ends
				// with one.
				url = url.replaceAll("(token=[^&]*)", "token=" + token);
			} else {
				if (url.endsWith("&")) {
					url = url + "token=" + token;
				} else {
					url = url + "&token=" + token;

				}
			}

			// Unregistering makes this a one-shot reaction: one token change per login prompt
			// reloads the page.
			userManager.unregisterListener(this);

			webView.loadUrl(url);

			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:

			// The listener is registered before login is launched so the token written by the
			// login screen triggers the reload.
			userManager.registerListener(this);
			LoginActivity.launchLogin(getActivity());
			break;

		case AlertDialog.BUTTON_NEGATIVE:
			getActivity().finish();
			break;
		}
	}

	public void redirectToLogin() {
		userManager.registerListener(this);
		LoginActivity.launchLogin(getActivity());
	}

	private class CommWebViewClient extends WebViewClient {

		/**
		 * Returning true in every case stops the WebView from loading on its own. Same-host
		 * http(s) links are loaded here, and anything else goes to an ACTION_VIEW intent. If no
		 * app can handle that intent the error is swallowed, with a toast only for URLs that start
		 * with the prefix checked below.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if ((url.startsWith("http:") || url.startsWith("https:"))
					&& isSameHost(url)) {
				view.loadUrl(url);
			} else {
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					view.getContext().startActivity(intent);
				} catch (Exception e) {
					if (url.startsWith("alipay")) {
						Toast.makeText(view.getContext(), "请确认是否安装支付宝",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loadFailed = false;

			// Each page start schedules a timeout; onPageFinished removes all pending ones.
			timeoutHandler.sendEmptyMessageDelayed(1, 30 * 1000);

			if (showLoading) {
				titleBar.showLoading();
			} else {
				showLoading = true;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (timeoutHandler.hasMessages(1)) {
				timeoutHandler.removeMessages(1);
			}

			// 判断是否加载错误，如果加载错误，则显示重载按钮
			if (loadFailed) {

				if (!isNetworkAvailable(getActivity())) {
					titleBar.showError("当前网络无法连接\n请点击屏幕重新加载");
				} else {
					titleBar.showError("网络不给力，加载失败\n请点击屏幕重新加载");
				}

			} else {
				titleBar.showContent();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// 标记加载错误
			loadFailed = true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling stops the load of any page that has a certificate error.
			handler.cancel();
		}
	}

	private boolean isSameHost(String target) {
		// Hosts are compared case-insensitively. A URL without a host, such as a mailto link,
		// never counts as same-host and is handed to an external app.
		String host = Uri.parse(target).getHost();
		return host != null && url != null
				&& host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	/**
	 * 检测网络是否可用
	 */
	private boolean isNetworkAvailable(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Connecting counts as available, so the error message separates having no connection from
		// a slow or failing one.
		return ni != null && ni.isConnectedOrConnecting();
	}
}
