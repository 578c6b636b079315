/*
 * Exercises CommWebFragment inside CommFragmentActivity against the shop server started by
 * ShopTestBase. open gives the phone a city, builds a topic page URL on that server and starts the
 * fragment. It then builds the host from the recorded intent and keeps the page and its WebView in
 * fields. The tests drive the WebViewClient callbacks, the login dialog, the title bar and the
 * androidjs bridge by hand, then check the shadow WebView's loads and reloads.
 */
package com.ralririo.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshWebView;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.ui.main.MainActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class CommWebFragmentTest extends ShopTestBase {

	private CommFragmentActivity page;
	private WebView web;

	/** Opens an in-app web page the way the bridge and the start screen do. */
	private void open(String title, String eTitle, boolean checkLogin) {
		Application app = RuntimeEnvironment.getApplication();
		MainActivityTest.phoneWithCity();
		// The trailing "&" leaves room for more parameters; the login test expects the reloaded
		// URL to end with "&token=t-123".
		String url = System.getProperty("cake.api.url") + "/apph5/page/topic?topic_id=1&";
		CommFragmentActivity.start(app, CommWebFragment.newInstance(url, title, eTitle, checkLogin));
		page = Robolectric.buildActivity(CommFragmentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Idling runs anything the fragment posted during setup before its WebView is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The WebView is nested in PullToRefreshWebView's refreshable view, and getView returns
		// the WebView whose shadow records loads and bridges.
		web = (WebView) ((PullToRefreshWebView) page.findViewById(R.id.wv_comm_web)).getRefreshableView().getView();
	}

	private JavaScriptInterface bridge() {
		// The shadow returns the object the fragment registered under the name androidjs.
		return (JavaScriptInterface) shadowOf(web).getJavascriptInterface("androidjs");
	}

	@Test
	public void pageShowsItsTitleLoadsTheUrlAndBackCloses() {
		open("夏日甜品节", "TopicInfo", false);
		assertEquals("夏日甜品节", ((TextView) page.findViewById(R.id.tv_title_bar_title)).getText().toString());
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/apph5/page/topic?topic_id=1&"));
		page.findViewById(R.id.lay_title_bar_back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void loadErrorShowsRetryThatReloads() {
		open("夏日甜品节", "TopicInfo", false);
		String url = shadowOf(web).getLastLoadedUrl();
		// The client is called in the order a failed load produces: started, then error code -2,
		// then finished.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertTrue(page.findViewById(R.id.lay_error_main).isShown());
		// The count is read before the click, so the check holds whatever reloads happened during
		// setup.
		int reloads = shadowOf(web).getReloadInvocations();
		page.findViewById(R.id.lay_error_main).performClick();
		assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void loginPageAsksToLogInAndReloadsWithTheToken() {
		// With checkLogin true, opening the page shows a dialog asking the user to log in.
		open("我的优惠券", "", true);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// Setting the token is enough, without returning from the login screen, for the page to
		// reload with "&token=t-123" appended.
		AppPrefs.getInstance(page).setToken("t-123"); // as the login screen leaves it
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("&token=t-123"));
	}

	@Test
	public void refusingToLogInClosesThePage() {
		open("我的优惠券", "", true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
	}

	@Test
	public void bridgeOnAWebPageSharesAndLeavesForMyCoupons() throws Exception {
		open("夏日甜品节", "TopicInfo", false);
		View share = page.findViewById(R.id.lay_title_bar_right);
		// The share button stays hidden until the page calls showShareButton.
		assertFalse(share.isShown());
		bridge().showShareButton("{\"title\":\"夏日\",\"content\":\"甜品\",\"timeline_content\":\"甜品\","
				+ "\"target_url\":\"http://s.example/t\",\"img_url\":\"http://s.example/i.png\",\"channel\":\"weixin\"}");
		// Idling runs any UI work the bridge posted to the main thread before visibility is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(share.isShown());
		bridge().toMyCoupons("{\"coupon_type\":\"1\"}");
		// Here coupon_type 1 gives type 20, whereas the home tab's bridge turns coupon_type 2 into
		// 30.
		assertEquals(20, shadowOf(page).getNextStartedActivity().getIntExtra("type", 0));
		assertTrue(page.isFinishing());
	}
}
