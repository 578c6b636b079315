// Stand-in for the PullToRefresh library's PullToRefreshWebView (fork): pull to reload around the app's X5WebView; ends the refresh when the page has loaded.
package com.fenvatix.ui.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.ralririo.utils.X5WebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<X5WebView> {

	public interface webViewPageCompleteListener {
		void onPageCompelete();
	}

	private webViewPageCompleteListener pageCompleteListener;

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected X5WebView createRefreshableView(Context context, AttributeSet attrs) {
		// The attrs argument is not passed to the web view here, whereas the library builds its
		// WebView with them.
		X5WebView webView = new X5WebView(context);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					onRefreshComplete();
					if (pageCompleteListener != null) {
						pageCompleteListener.onPageCompelete();
					}
				}
			}
		});
		return webView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getWebScrollY() == 0;
	}

	public void setPageCompleteListener(webViewPageCompleteListener listener) {
		pageCompleteListener = listener;
	}
}
