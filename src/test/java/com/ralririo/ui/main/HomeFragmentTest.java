/*
 * Robolectric tests of the home tab: each test calls openHome, which saves a city, launches
 * MainActivity and hands back the X5WebView inside the pull-to-refresh view. The tests then click
 * title-bar views, feed activity results or call the web view client's callbacks directly, and
 * check the loaded URL, the error views and the page cache. The activity field holds the screen
 * from the latest openHome call, so text and visible work only after it. The server base URL is
 * read from the cake.api.url system property.
 */
package com.ralririo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshWebView;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.ralririo.utils.X5WebView;
import com.syvenex.city.ChooseCityActivity;
import com.syvenex.city.CityBean;
import com.syvenex.seek.SeekActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class HomeFragmentTest extends ShopTestBase {

	private MainActivity activity;

	/** Opens the main screen as MainActivity.launch does; the home tab comes first. */
	private X5WebView openHome() {
		Application app = RuntimeEnvironment.getApplication();
		MainActivityTest.phoneWithCity();
		MainActivity.launch(app);
		// MainActivity.launch only records the started intent on the shadow application; building
		// an activity from that intent and calling setup runs create, start and resume, so the
		// home fragment and its web view exist.
		activity = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		return ((PullToRefreshWebView) activity.findViewById(R.id.pw_home_web)).getRefreshableView();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean visible(int id) {
		// isShown is true only when the view and every ancestor are visible, so a view inside a
		// hidden container counts as not shown.
		return activity.findViewById(id).isShown();
	}

	@Test
	public void homeLoadsTheCityHomePageAndChangesCity() {
		X5WebView web = openHome();
		String base = System.getProperty("cake.api.url");
		// The URL is passed as the assertion message so that a failure prints what was actually
		// loaded; city_id=1 comes from the city saved by phoneWithCity.
		assertTrue(web.getUrl(), web.getUrl().startsWith(base + "/apph5/page/home?"));
		assertTrue(web.getUrl().contains("city_id=1&"));
		assertEquals("北京", text(R.id.tv_title_bar_city));

		activity.findViewById(R.id.lay_title_bar_city).performClick();
		// Tapping the city opens ChooseCityActivity for a result; the test answers for it below
		// with result code 200 and a CityBean extra named city.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ChooseCityActivity.class.getName(), chooser.intent.getComponent().getClassName());
		CityBean city = new CityBean();
		city.id = "2";
		city.name = "上海";
		// receiveResult goes through the activity's onActivityResult, so both the title text and
		// the reloaded URL must now use city 2.
		shadowOf(activity).receiveResult(chooser.intent, 200, new Intent().putExtra("city", city));
		assertEquals("上海", text(R.id.tv_title_bar_city));
		assertTrue(web.getUrl(), web.getUrl().contains("city_id=2&"));
	}

	@Test
	public void searchOpensFromTheTitleBar() {
		openHome();
		activity.findViewById(R.id.lay_title_bar_right).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SeekActivity.class.getName(), search.getComponent().getClassName());
		// Opened from the home title bar, the search screen gets no brandid extra.
		assertNull(search.getStringExtra("brandid"));
	}

	@Test
	public void loadErrorShowsTheErrorViewAndRetryReloads() {
		X5WebView web = openHome();
		android.webkit.WebView system = (android.webkit.WebView) web.getView();
		// Calls the client's onReceivedError directly with error code -2, as a failed load of the
		// current URL would.
		shadowOf(system).getWebViewClient().onReceivedError(system, -2, "failed", web.getUrl());
		assertTrue(visible(R.id.btn_error_tips));
		assertEquals("网络不给力，请重试", text(R.id.tv_error_tips));
		// Loading a blank page first makes sure the last loaded URL checked below comes from the
		// retry and not from the first load.
		system.loadUrl("about:blank");
		activity.findViewById(R.id.btn_error_tips).performClick();
		assertTrue(visible(R.id.pw_home_web));
		assertTrue(shadowOf(system).getLastLoadedUrl().contains("/apph5/page/home?"));
	}

	@Test
	public void offlineStartShowsNoNetworkOnRetry() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the app sees no connection from the start.
		shadowOf(cm).setActiveNetworkInfo(null);
		openHome();
		assertTrue(visible(R.id.btn_error_tips));
		assertTrue(!visible(R.id.pw_home_web));
		// Retrying while still offline swaps in a different tip text.
		activity.findViewById(R.id.btn_error_tips).performClick();
		assertEquals("当前网络无法连接", text(R.id.tv_error_tips));
	}

	@Test
	public void pageStartCachesTheHomePageAndForeignRequestsAreBlanked() throws Exception {
		X5WebView web = openHome();
		final android.webkit.WebView system = (android.webkit.WebView) web.getView();
		android.webkit.WebViewClient client = shadowOf(system).getWebViewClient();
		// onPageStarted starts caching the home page into cacheDir/home off the test thread, so
		// the next line polls until common.css is there and the folder holds exactly three
		// entries.
		client.onPageStarted(system, web.getUrl(), null);
		final File dir = new File(activity.getCacheDir(), "home");
		waitUntil(() -> new File(dir, "common.css").exists() && dir.list().length == 3);
		// For a URL on the API host the client returns null, which leaves the web view to load it
		// itself.
		assertNull(client.shouldInterceptRequest(system, System.getProperty("cake.api.url") + "/apph5/css/common.css"));
		WebResourceResponse blank = client.shouldInterceptRequest(system, "http://ads.elsewhere.example/a.js");
		// A request to any other host gets a response with no data, so nothing is loaded for it.
		assertNull(blank.getData());
	}
}
