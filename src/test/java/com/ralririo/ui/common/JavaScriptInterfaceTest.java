/*
 * Calls the home tab's androidjs bridge with the JSON strings a page would pass and checks the
 * screen each call starts. openHomeTab launches MainActivity for a phone with a city, then takes
 * the home WebView's androidjs object. started pops the latest started intent and clears the rest,
 * so each check sees only the call just made. oldScreen and hosted build the host activity from
 * the started intent to confirm it really shows a fragment. logIn here plants a token in the
 * server store and in AppPrefs without sending any request.
 */
package com.ralririo.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshWebView;
import com.google.gson.JsonObject;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.ui.main.BrandActivity;
import com.ralririo.ui.main.BreadShopFragment;
import com.ralririo.ui.main.MainActivity;
import com.ralririo.ui.main.MainActivityTest;
import com.ralririo.ui.map.MapActivity;
import com.ralririo.ui.memorial.DynamicActivity;
import com.ralririo.ui.search.SearchActivity;
import com.ralririo.utils.X5WebView;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.productInfo.ProductInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The home page's bridge window.androidjs, called as the page calls it, on the home tab of the main screen. */
public class JavaScriptInterfaceTest extends ShopTestBase {

	private Application app;
	private MainActivity main;
	private JavaScriptInterface js;

	@Before
	public void openHomeTab() {
		app = RuntimeEnvironment.getApplication();
		MainActivityTest.phoneWithCity();
		MainActivity.launch(app);
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		X5WebView home = ((PullToRefreshWebView) main.findViewById(R.id.pw_home_web)).getRefreshableView();
		js = (JavaScriptInterface) shadowOf((WebView) home.getView()).getJavascriptInterface("androidjs");
	}

	/**
	 * Unlike LoggedInTest.logIn, this maps a made-up token to the first seeded user directly in
	 * the store and saves it in AppPrefs.
	 */
	private void logIn() {
		JsonObject u = server.getStore().users.get(0);
		server.getStore().tokens.put("js-token", u);
		AppPrefs.getInstance(app).setToken("js-token");
	}

	/** The screen the last call started. */
	private Intent started() {
		Intent i = shadowOf(app).getNextStartedActivity();
		// getNextStartedActivity pops only the latest start, so clearing discards any earlier
		// ones; the next started() then returns the next call's intent.
		shadowOf(app).clearNextStartedActivities();
		return i;
	}

	/** The action the intent names on the action-routed host, after checking that the host opens a screen for it. */
	private static String oldScreen(Intent i) {
		CommFragmentActivityOld page = Robolectric.buildActivity(CommFragmentActivityOld.class, i).setup().get();
		// A host that is finishing right after setup has opened no screen for the action, and the
		// action is used as the failure message.
		assertFalse(i.getAction(), page.isFinishing());
		assertTrue(page.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
		// This strips the "CommFragmentActivity" prefix; for example, action
		// CommFragmentActivityproductInfobread gives productInfobread.
		return i.getAction().substring("CommFragmentActivity".length());
	}

	private Fragment hosted(Intent i) {
		CommFragmentActivity page = Robolectric.buildActivity(CommFragmentActivity.class, i).setup().get();
		// Idling runs posted setup work before the fragment is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return page.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void productAndTopicLinksOpenTheirPages() throws Exception {
		js.toProductInfo("{\"p_id\":\"102\",\"p_name\":\"芒果慕斯\",\"cat_id\":\"1\"}");
		Intent product = started();
		assertEquals(ProductInfoActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("102", product.getStringExtra("id"));
		// Product 301 with cat_id 2 opens the action-routed host as productInfobread, while
		// product 102 above opened ProductInfoActivity directly.
		js.toProductInfo("{\"p_id\":\"301\",\"p_name\":\"全麦吐司\",\"cat_id\":\"2\"}");
		assertEquals("productInfobread", oldScreen(started()));

		js.toTopicInfo("{\"t_id\":\"1\",\"t_name\":\"夏日甜品节\"}");
		// The topic link opens a CommWebFragment whose arguments hold the topic page path and
		// topic_id=1.
		CommWebFragment topic = (CommWebFragment) hosted(started());
		assertTrue(topic.getArguments().toString(), topic.getArguments().toString().contains("/apph5/page/topic?"));
		assertTrue(topic.getArguments().toString().contains("topic_id=1"));
	}

	@Test
	public void internalUrlsOpenByTitleBarTypeAndAskForLogin() throws Exception {
		String url = System.getProperty("cake.api.url") + "/apph5/page/coupon_lst";
		js.toInternalUrl("{\"i_url\":\"" + url + "\",\"title\":\"领券\",\"needs_login\":\"1\"}");
		// With needs_login set and no token yet, LoginActivity starts instead of the page.
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		logIn();
		js.toInternalUrl("{\"i_url\":\"" + url + "\",\"title\":\"领券\",\"needs_login\":\"1\"}");
		assertTrue(hosted(started()) instanceof CommWebFragment);
		// title_bar_type picks the screen: 2 hosts BreadShopFragment, and 1 with an e_title starts
		// MapActivity, whose url extra is i_url plus a query.
		js.toInternalUrl("{\"i_url\":\"" + url + "\",\"title_bar_type\":\"2\"}");
		assertTrue(hosted(started()) instanceof BreadShopFragment);
		js.toInternalUrl("{\"i_url\":\"" + url + "\",\"title_bar_type\":\"1\",\"e_title\":\"地图\"}");
		Intent map = started();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getStringExtra("url").startsWith(url + "?"));
		// An external URL leaves the app as ACTION_VIEW with the same data string.
		js.toExternalUrl("{\"e_url\":\"http://www.example.com/\"}");
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/", browser.getDataString());
	}

	@Test
	public void brandTagAndDessertLinksOpenTheListScreens() throws Exception {
		js.toBrandList("{\"brand_cat\":\"1\"}");
		Intent brands = started();
		assertEquals(BrandActivity.class.getName(), brands.getComponent().getClassName());
		assertEquals("1", brands.getStringExtra("cat_id"));
		// toBrandInfo and toTagInfo both pass extras for SearchActivity: b_id becomes brandid and
		// b_name becomes title, while t_id becomes classifyid and g_id becomes cat_id.
		js.toBrandInfo("{\"b_id\":\"2\",\"b_name\":\"甜心坊\",\"b_cat\":\"1\"}");
		Intent brand = started();
		assertEquals(SearchActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("2", brand.getStringExtra("brandid"));
		assertEquals("甜心坊", brand.getStringExtra("title"));
		js.toTagInfo("{\"g_id\":\"1\",\"t_id\":\"3\",\"t_name\":\"慕斯\"}");
		Intent tag = started();
		assertEquals("3", tag.getStringExtra("classifyid"));
		assertEquals("1", tag.getStringExtra("cat_id"));
		js.toDessertLibrary();
		assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void accountShortcutsOpenTheirScreensAndKeepTheMainScreen() throws Exception {
		// Before logIn, toBirthday and doLogin both start LoginActivity.
		js.toBirthday();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		js.doLogin();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		logIn();
		// After logIn, the same call opens DynamicActivity.
		js.toBirthday();
		assertEquals(DynamicActivity.class.getName(), started().getComponent().getClassName());
		js.toCouponStore();
		assertEquals("couponinfo", oldScreen(started()));
		js.toBrandCoupon("{\"id\":\"1\",\"name\":\"满100减20\",\"price\":\"80\"}");
		assertEquals("couponbuys", oldScreen(started()));
		js.toMyCoupons("{\"coupon_type\":\"2\"}");
		Intent coupons = started();
		assertEquals("membercoupons", oldScreen(coupons));
		// coupon_type 2 gives type 30 on the membercoupons screen.
		assertEquals(30, coupons.getIntExtra("type", 0));
		js.toOrderInfo("{\"order_id\":\"5\"}");
		Intent order = started();
		assertEquals("orderInfoPage", oldScreen(order));
		assertEquals("5", order.getStringExtra("orderId"));
		// order_lst_info is itself JSON text inside the outer JSON, hence the doubled escaping.
		js.toClientComment("{\"order_lst_info\":\"{\\\"id\\\":\\\"5\\\",\\\"items\\\":[{\\\"id\\\":\\\"1\\\"}]}\"}");
		assertEquals("addordercomman", oldScreen(started()));
		js.toBindCoupon();
		assertEquals("wodebindpage", oldScreen(started()));
		js.toBindPone("{\"phone\":\"13800000001\"}");
		// toBindPone starts LoginActivity even while signed in.
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		// None of these calls finishes the main screen, whereas toMyCoupons on CommWebFragment's
		// page finishes that page.
		assertFalse(main.isFinishing());
	}
}
