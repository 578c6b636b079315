/*
 * Exercises the nearby tab of MainActivity and the screens it leads to under Robolectric, using
 * the signed-in base class's helpers. nearbyTab builds MainActivity with a saved city, and
 * optionally a saved location, then switches to the tab and drains the main looper. loaded reads
 * the URL the tab's web view last loaded. placeSearch opens the place search for a result and
 * types a keyword. The fields controller and request are set by these helpers, so a test must call
 * them before driving the lifecycle or handing a result back.
 */
package com.syvenex.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatix.net.login.RequestUtils;
import com.moduleGps.gpsService.GPSInfoService;
import com.privino.cake.R;
import com.privino.server.Store;
import com.ralririo.ui.main.MainActivity;
import com.ralririo.ui.map.MapActivity;
import com.syvenex.city.ChooseCityActivity;
import com.privino.cake.LoggedInTest;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class NearbyTabTest extends LoggedInTest {

	/**
	 * Kept after nearbyTab so a test can drive MainActivity's lifecycle later, as the place test
	 * does with pause and resume.
	 */
	private ActivityController<MainActivity> controller;
	/**
	 * Set by placeSearch; receiveResult needs this same intent to route the picked place back to
	 * MainActivity.
	 */
	private Intent request;

	/**
	 * Defaults to a saved location, so the tab has coordinates without waiting for a fix.
	 */
	private MainActivity nearbyTab() throws Exception {
		return nearbyTab(true);
	}

	/** Signs in and opens tab 2; located: a location fix was saved before (as the nearby tab leaves it). */
	private MainActivity nearbyTab(boolean located) throws Exception {
		logIn();
		// Saved before the activity is built, so MainActivity reads the city when it starts.
		prefs.saveCity("1", "北京");
		if (located) {
			prefs.saveOriginalLocation("116.3975", "39.9087", "北京市东城区东长安街");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("mineset", "other");
		// setup() runs create, start, postCreate, resume and makes the activity visible, so the
		// tab views can be clicked.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.lay_tab_main_search).performClick();
		// Drains tasks posted by the tab switch, so the fragment's web view has loaded its page
		// before loaded() reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static String loaded(MainActivity main) {
		WebView web = main.nearbyFragment.getView().findViewById(R.id.wv_topic_list_pr);
		// This is null until the web view loads something; the tests pass the URL as the assertion
		// message so a failure shows it.
		return shadowOf(web).getLastLoadedUrl();
	}

	private CommFragmentActivityOld placeSearch(MainActivity main, String keyword) {
		main.findViewById(R.id.check_address).performClick();
		// Takes the next started-for-result intent off the queue; requestCode 500 is the one
		// MainActivity's result handling must match.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(500, started.requestCode);
		request = started.intent;
		assertEquals("CommFragmentActivityAction_NearShopPage", request.getAction());
		// Robolectric does not start activities by itself, so the search screen is built here from
		// the captured intent.
		CommFragmentActivityOld search = Robolectric.buildActivity(CommFragmentActivityOld.class, request).setup().get();
		((EditText) search.findViewById(R.id.search_product_autocomplete)).setText(keyword);
		// Advances the paused main looper by 1.1 s, so work the text change posted with a delay of
		// up to that long gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return search;
	}

	@Test
	public void theNearbyTabLoadsTheNearbyPageForMyLocation() throws Exception {
		MainActivity main = nearbyTab();
		String url = loaded(main);
		// cake.api.url is the base URL of the test server, so the page must come from that
		// server's found/index path.
		assertTrue(url, url.startsWith(System.getProperty("cake.api.url") + "/apph5/found/index?"));
		// Accepts the brackets either percent-encoded (%5B, %5D) or plain, because either form may
		// be used in the query.
		assertTrue(url, url.contains("loc%5Blng%5D=116.3975") || url.contains("loc[lng]=116.3975"));
	}

	@Test
	public void aSearchedPlaceBecomesTheLocationOfTheNextPage() throws Exception {
		MainActivity main = nearbyTab();
		CommFragmentActivityOld search = placeSearch(main, "国贸");
		ListView results = search.findViewById(R.id.seek_list);
		assertEquals(1, results.getAdapter().getCount());
		// Clicks row 0 through its own view, which must make the search screen finish with the
		// picked place as its result.
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		assertTrue(search.isFinishing());

		Intent picked = shadowOf(search).getResultIntent();
		// Delivers the search's result code and intent to MainActivity's result handling, as the
		// framework would on return.
		shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), picked);
		assertEquals("国贸商城", ((TextView) main.findViewById(R.id.address)).getText().toString());
		// The page is checked only after pause and resume, which must reload it with the picked
		// place instead of the saved fix.
		controller.pause().resume();
		String url = loaded(main);
		assertTrue(url, url.contains("/apph5/page/nearby?"));
		// The trailing "&" makes each value match whole, so a longer number such as 116.4612
		// fails.
		assertTrue(url, url.contains("=116.461&") && url.contains("=39.9096&"));
	}

	@Test
	public void theNearbyTabWithoutATokenOpensTheLoginScreenOnce() throws Exception {
		MainActivity main = nearbyTab();
		// An empty token stands for a signed-out user, while the activity stays built.
		prefs.setToken("");
		main.findViewById(R.id.lay_tab_main_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals("login", login.getAction());
		// A second null shows that one click started exactly one login screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aSearchWithNoMatchSaysSo() throws Exception {
		MainActivity main = nearbyTab();
		CommFragmentActivityOld search = placeSearch(main, "火星基地");
		assertEquals("没有搜索结果，换个关键词试试吧", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) search.findViewById(R.id.seek_list)).getAdapter().getCount());
	}

	@Test
	public void twoShopsOfOneBrandBothKeepTheirPicture() throws Exception {
		logIn();
		// a second shop of the first brand near the first one
		Store.find(server.getStore().shops, "id", "2").addProperty("lat", 39.9200);
		Store.find(server.getStore().shops, "id", "2").addProperty("lng", 116.4000);
		// Sets the device fix before the list is opened, so distances are measured from this
		// point.
		giveFix(39.9087, 116.3975);
		Application app = RuntimeEnvironment.getApplication();
		// Started from the application context; the resulting intent is taken from the
		// application's shadow below.
		CommFragmentActivityOld.startShopNearby(app);
		// not yet shown: its rows are laid out below
		CommFragmentActivityOld host = Robolectric.buildActivity(CommFragmentActivityOld.class,
				shadowOf(app).getNextStartedActivity()).create().start().resume().get();
		final ListView list = ((NearbyShopFragment) host.contentFragment).getCurrListView();
		// Rows arrive asynchronously; more than three means the list includes both shops of the
		// brand.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		// the server's one worker waits for this request's body, so both rows ask for the picture before it comes
		URI base = URI.create(System.getProperty("cake.api.url"));
		// A raw socket sends headers that promise one body byte and then holds back the byte,
		// which keeps the server's worker busy.
		Socket hold = new Socket(base.getHost(), base.getPort());
		hold.getOutputStream().write("POST /hold HTTP/1.1\r\nContent-Length: 1\r\n\r\n".getBytes("UTF-8"));
		// Gives both rows time to request the picture while the server is held.
		Thread.sleep(200);
		assertEquals(2, pictures(list).size());
		// The missing body byte releases the worker, which lets both picture requests be answered.
		hold.getOutputStream().write('.');
		waitUntil(() -> pictures(list).get(0).getDrawable() instanceof BitmapDrawable
				&& pictures(list).get(1).getDrawable() instanceof BitmapDrawable);
		hold.close();
		for (ImageView picture : pictures(list)) {
			// Each row must still hold a usable bitmap after both received the same picture.
			assertFalse(((BitmapDrawable) picture.getDrawable()).getBitmap().isRecycled());
		}
	}

	/** The pictures of the first brand's rows, as the list lays them out. */
	private static List<ImageView> pictures(ListView list) {
		// The host was never made visible, so the list is measured and laid out here at 1080 by
		// 4000; without this, getChildCount stays 0.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		List<ImageView> pictures = new ArrayList<ImageView>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.shop_name);
			// Keeps only rows whose shop name contains the brand name; other rows and rows without
			// a name view are skipped.
			if (name != null && name.getText().toString().contains("安妮蛋糕")) {
				pictures.add((ImageView) list.getChildAt(i).findViewById(R.id.shop_img));
			}
		}
		return pictures;
	}

	@Test
	public void aRetryWhileLocatingTakesTheDeviceLocation() throws Exception {
		// The fix is given before nearbyTab(false), so no location is saved and the tab must
		// locate the device.
		giveFix(31.2323, 121.4751);
		MainActivity main = nearbyTab(false);
		assertEquals("正在定位当前位置...", GPSInfoService.currentAddress);
		// Retries while locating, which must read the device fix given above.
		main.findViewById(R.id.anew_to_load_page).performClick();
		WebView web = main.nearbyFragment.getView().findViewById(R.id.wv_topic_list_pr);
		// The shadow WebView never finishes a load, so onPageFinished is called by hand with the
		// last loaded URL.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上海市人民广场", GPSInfoService.currentAddress);
		assertEquals("上海市人民广场", ((TextView) main.findViewById(R.id.address)).getText().toString());
		// getOriginalLocation holds longitude at index 0 and latitude at index 1: here "121.4751"
		// and then "31.2323".
		assertEquals("121.4751", prefs.getOriginalLocation()[0]);
		assertEquals("31.2323", prefs.getOriginalLocation()[1]);
	}

	@Test
	public void theFixOfTheCityChooserReachesTheNearbyPageAndTheMapPages() throws Exception {
		giveFix(31.2323, 121.4751);
		// A bare activity only serves to launch the city chooser.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ChooseCityActivity.showCitys(from);
		Robolectric.buildActivity(ChooseCityActivity.class, shadowOf(from).getNextStartedActivity()).setup();
		// Waits until the chooser has passed its fix on to the client info, before the tab is
		// opened.
		waitUntil(() -> RequestUtils.getClientInfo().hasLocation);
		MainActivity main = nearbyTab(false);
		// Only the street "人民广场" is shown here, while the retry path shows the full address
		// "上海市人民广场".
		assertEquals("人民广场", ((TextView) main.findViewById(R.id.address)).getText().toString());
		String url = loaded(main);
		assertTrue(url, url.contains("loc[lng]=121.4751&") && url.contains("loc[lat]=31.2323&"));
		// Opens the nearby-shops map with an empty needid, to check that it gets the same fix.
		Intent shops = new Intent(main, MapActivity.class).putExtra("checktype", "附近店铺").putExtra("needid", "");
		WebView map = Robolectric.buildActivity(MapActivity.class, shops).setup().get().findViewById(R.id.wv_map);
		url = shadowOf(map).getLastLoadedUrl();
		// On the map page, longitude comes before latitude in the query.
		assertTrue(url, url.contains("loc[lng]=121.4751&loc[lat]=31.2323"));
	}
}
