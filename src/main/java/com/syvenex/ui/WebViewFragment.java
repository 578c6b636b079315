/*
 * Hosts a pull-to-refresh web view that loads the url given in the newInstance arguments.
 * onCreateView only builds the layout; onActivityCreated takes the inner WebView, applies its
 * settings, sets up title handling and WebClient, and then loads the url. WebClient shows a
 * progress job while a page loads and stops it 200 ms after the page finishes, replaces the
 * content with a retry page on load errors, and keeps link clicks inside the same view.
 * onReleaseSource stops the progress job and any load still in progress. When no title argument is
 * given, the page's own title replaces the app name.
 */
package com.syvenex.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.common.PageLayout;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.app.baseStruct.MyBaseUtils;
import com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshWebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewFragment extends MyFragment {
	/**
	 * Fixed when the fragment is created; the retry button reloads this url, not the last link the
	 * user followed.
	 */
	private String url;
	private String title;
	private PageLayout layoutHelper;
	private com.syvenex.common.CommFragmentActivityOld activity;

	private WebView webView;
	/**
	 * Created at the first page start and stopped when a page finishes, when the dialog is
	 * cancelled or when resources are released.
	 */
	private MyBaseUtils.StopBackgroundJob backgroundJob;
	private PullToRefreshWebView refreshView;

	public static WebViewFragment newInstance(String url, String title) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle argms = new Bundle();
		argms.putString("url", url);
		argms.putString("title", title);
		fragment.setArguments(argms);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle argms = getArguments();
		// The cast requires the host to be a CommFragmentActivityOld, which also supplies
		// isDestroy for getProxyHost.
		activity = (CommFragmentActivityOld) getActivity();
		// Without arguments, url and title both stay null.
		if (argms != null) {
			url = argms.getString("url");
			title = argms.getString("title");

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 构造ui
		layoutHelper = PageLayout.create(activity, inflater, container);
		// Makes the area behind the page white; container must not be null here.
		container.setBackgroundResource(android.R.color.white);

		refreshView = new PullToRefreshWebView(activity);
		RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		refreshView.setLayoutParams(pm);
		// Only the wrapper is placed here; its inner WebView is fetched in onActivityCreated,
		// which must run after this method.
		layoutHelper.setContentView(refreshView);

		return layoutHelper.getRootView();
	}

	private void applyWebSettings(WebSettings webSettings) {
		if (webSettings == null) {
			return;
		}
		// set web settings
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSavePassword(false);
		// JavaScript is enabled, so pages loaded here can run scripts.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
	}

	private void setupChrome() {
		// With no title argument, the app name shows until the page reports a title of its own;
		// empty titles from the page are ignored.
		if (TextUtils.isEmpty(title)) {
			layoutHelper.setTitle(R.string.app_name);
			WebChromeClient wvcc = new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					if (!TextUtils.isEmpty(title)) {
						layoutHelper.setTitle(title);
					}
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}
			};
			webView.setWebChromeClient(wvcc);
		} else {
			layoutHelper.setTitle(title);
		}

		// WebClient is installed in both branches, so error handling and the progress job do not
		// depend on the title argument.
		webView.setWebViewClient(new WebClient());
	}

	private String getProxyHost() {
		// Returns "" once the host is destroyed, null on Wi-Fi or when there is no active network,
		// and otherwise the system default proxy host, which may itself be null.
		if (activity.isDestroy()) {
			return "";
		}
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.getType() != ConnectivityManager.TYPE_WIFI) { // 如果非wifi网络
			String proxyHost = Proxy.getDefaultHost();
			Proxy.getDefaultPort();
			return proxyHost;
		} else {
			return null;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetched here rather than in onCreateView, and every later step in this method uses this
		// reference.
		webView = refreshView.getRefreshableView();
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		applyWebSettings(webView.getSettings());

		setupChrome();
		layoutHelper.showBackButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		// Requesting focus on touch-down lets inputs in the page take focus; returning false
		// leaves the event for the WebView to handle as usual.
		webView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.requestFocusFromTouch();
					v.requestFocus();
					break;
				}
				return false;
			}
		});
		webView.loadUrl(url);
		webView.requestFocusFromTouch();
		refreshView.setPageCompleteListener(new PullToRefreshWebView.webViewPageCompleteListener() {
			@Override
			public void onPageCompelete() {

			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onReleaseSource() {
		// Either field may still be null if the page never started loading, so both are checked.
		if (backgroundJob != null) {
			backgroundJob.stop();
		}

		if (this.webView != null) {
			this.webView.stopLoading();
		}
	}

	private class WebClient extends WebViewClient {
		/**
		 * hasError marks a failed load, and needsReload marks a retry whose finish should bring
		 * the content view back.
		 */
		private boolean hasError = false;
		private boolean needsReload = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link in this same view and returns true to tell the WebView the navigation
			// has been handled, so no other app is opened.
			needsReload = false;
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Marks the failure and swaps the page for an error view with a retry action.
			hasError = true;

			layoutHelper.showError(new PageLayout.RetryListener() {

				@Override
				public void onRetry() {
					// Retry clears the error and sets needsReload, so the next finish restores the
					// content view unless another error arrives first.
					needsReload = true;
					hasError = false;
					webView.loadUrl(url);
				}
			}, "获取数据失败");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			String proxyHost = getProxyHost();
			if (proxyHost != null) {
				webView.setHttpAuthUsernamePassword(proxyHost, "", "", "");
			}

			// Created only while the field is null, so later page starts reuse the same job.
			if (backgroundJob == null) {
				backgroundJob = MyBaseUtils.startBackgroundJob(activity, new MyBaseUtils.backgroundJobInterface() {
					@Override
					public String getTitle() {
						return null;
					}

					@Override
					public OnCancelListener getOnCancelListener() {
						// Cancelling the progress dialog stops the page load.
						OnCancelListener listener = new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (webView != null) {
									webView.stopLoading();
								}
							}
						};
						return listener;
					}

					@Override
					public String getMessage() {
						return "正在获取数据...";
					}

					@Override
					public Runnable getJob() {
						return null;
					}
				});
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// As a trace: an error sets hasError and shows the error page; retry sets needsReload
			// and clears hasError; a clean finish then shows the content. If the retried load
			// fails again, hasError is set again and the error page stays.
			if (needsReload && !hasError) {
				layoutHelper.showContent();
				needsReload = false;
			}
			refreshView.onRefreshComplete();
			// The progress job is stopped 200 ms after the page finishes, on the view's own
			// message queue.
			refreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (backgroundJob != null) {
						backgroundJob.stop();
					}
				}
			}, 200);
		}

	}
}
