/*
 * Tests the product page ProductInfoActivity against products "101" and "102" in the test server's
 * store. open launches the page as the library rows do, builds the recorded intent and waits until
 * the price text is non-empty, which marks the product response as bound. login writes a server
 * token and uid without any UI, so tests needing a session call it before open, or midway as the
 * like test does. Cart, like and order effects are read back from the store. The lifecycle tests
 * rebuild or destroy the activity and count fragments or cart listeners.
 */
package com.syvenex.productInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.privino.server.Store;
import com.ralririo.cart.ShoppingCart;
import com.ralririo.product.cackeItemData;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.order.OrderCreateFragment3;
import com.syvenex.product.CollectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.List;

public class ProductDetailTest extends ShopTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by open and read by text and by the tests.
	 */
	private ProductInfoActivity page;

	/** Leaves the session as the login screen does: the server's token and the user id. */
	private void login() {
		JsonObject user = Store.find(server.getStore().users, "username", "13800000001");
		server.getStore().tokens.put("test-token", user);
		AppPrefs.getInstance(app).setToken("test-token");
		// The cart and like checks below read user "1", so they expect this seeded user to carry
		// that id.
		AppPrefs.getInstance(app).setUid(Store.s(user, "id"));
	}

	/** Opens a product as the dessert-library rows do. */
	private void open(String id) throws Exception {
		// The title passed in comes from the store, and the last argument is the category label.
		ProductInfoActivity.launch(app, id, Store.s(server.getStore().product(id), "title"), "蛋糕");
		page = Robolectric.buildActivity(ProductInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The price view can still be null before its layout is inflated, hence the null check
		// before the length check.
		waitUntil(() -> page.findViewById(R.id.product_price) != null
				&& ((TextView) page.findViewById(R.id.product_price)).length() > 0);
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private LinkedHashMap<String, Integer> cart() {
		// Maps spec id to quantity in user "1"'s cart on the server.
		return server.getStore().cart("1");
	}

	private String spec(String productId) {
		// The product's first spec, which the add-to-cart and buy-now checks expect to be chosen
		// by default.
		JsonElement s = server.getStore().product(productId).getAsJsonArray("specs").get(0);
		return Store.s(s.getAsJsonObject(), "id");
	}

	@Test
	public void detailShowsTheServerProduct() throws Exception {
		open("101");
		assertEquals("黑森林巧克力蛋糕(安妮蛋糕)", text(R.id.product_name));
		assertEquals("128.00", text(R.id.product_price));
		assertEquals("安妮蛋糕", text(R.id.store_name));
	}

	@Test
	public void aDecimalSweetnessStillShowsTheProduct() throws Exception {
		// The sweetness is stored as the decimal string "3.5" before the page opens. The page must
		// still render, and its label must keep the decimal as is.
		server.getStore().product("101").getAsJsonObject("extra_data").addProperty("sweetness", "3.5");
		open("101");
		// Runs any binding that was posted to the main looper before the label is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("甜度3.5", text(R.id.sweetness));
	}

	@Test
	public void rotatingTheProductPageKeepsOneProductScreen() throws Exception {
		ProductInfoActivity.launch(app, "101", Store.s(server.getStore().product("101"), "title"), "蛋糕");
		org.robolectric.android.controller.ActivityController<ProductInfoActivity> rotated = Robolectric
				.buildActivity(ProductInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().recreate();
		int screens = 0;
		for (Fragment f : rotated.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof ProductInfoFragment) {
				screens++;
			}
		}
		assertEquals(1, screens);
	}

	@Test
	public void closingTheProductPageLeavesItOffTheCart() throws Exception {
		// The cart singleton's private listener list is read by reflection. A null list counts as
		// zero, since none may exist before any page registers.
		List<?> listeners = ReflectionHelpers.getField(ShoppingCart.getInstance(), "mCartDataChangedListers");
		int before = listeners == null ? 0 : listeners.size();
		ProductInfoActivity.launch(app, "101", Store.s(server.getStore().product("101"), "title"), "蛋糕");
		org.robolectric.android.controller.ActivityController<ProductInfoActivity> shown = Robolectric
				.buildActivity(ProductInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		waitUntil(() -> shown.get().findViewById(R.id.product_price) != null
				&& ((TextView) shown.get().findViewById(R.id.product_price)).length() > 0);
		// Full teardown. Afterwards the count must be back to its starting value, meaning the page
		// removed every listener it added.
		shown.pause().stop().destroy();
		listeners = ReflectionHelpers.getField(ShoppingCart.getInstance(), "mCartDataChangedListers");
		assertEquals(before, listeners.size());
	}

	@Test
	public void likeAsksForLoginFirstThenTogglesAndShowsInFavourites() throws Exception {
		open("102");
		page.findViewById(R.id.like_button).performClick();
		// Without a session, the like click starts the login activity, and the store gains no
		// "1:102" entry.
		Intent login = shadowOf(page).getNextStartedActivity();
		assertTrue(login.getComponent().getClassName().endsWith("LoginActivity"));
		assertTrue(server.getStore().likes.isEmpty() || !server.getStore().likes.contains("1:102"));

		// The session is set while the page stays open, so the next click goes to the server.
		login();
		page.findViewById(R.id.like_button).performClick();
		// Like entries are keyed as user id, a colon, then product id.
		waitUntil(() -> server.getStore().likes.contains("1:102"));
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		CollectActivity.start(page);
		Activity favourites = Robolectric.buildActivity(CollectActivity.class, shadowOf(page).getNextStartedActivity())
				.setup().get();
		com.handmark.pulltorefresh.library.PullToRefreshListView refresh = favourites.findViewById(R.id.collect_listviw);
		ListView list = refresh.getRefreshableView();
		// The adapter count includes headers and footers, so the strict > means at least one real
		// item has loaded.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
				+ list.getFooterViewsCount());
		// The first item after the headers must be the product just liked.
		assertEquals("102", ((cackeItemData) list.getItemAtPosition(list.getHeaderViewsCount())).id);

		// A second click on the same button removes the like again.
		page.findViewById(R.id.like_button).performClick();
		waitUntil(() -> !server.getStore().likes.contains("1:102"));
	}

	@Test
	public void addToCartPutsTheSpecAndQuantityOnTheServer() throws Exception {
		login();
		open("102");
		page.findViewById(R.id.add_cart).performClick();
		waitUntil(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		// One unit of the first spec is added by default.
		assertEquals(Integer.valueOf(1), cart().get(spec("102")));
	}

	@Test
	public void aProductThatCannotBeBoughtIsNeitherAddedNorOrdered() throws Exception {
		for (JsonElement s : server.getStore().product("102").getAsJsonArray("specs")) {
			// A stock of 0 on every spec makes the product unbuyable.
			s.getAsJsonObject().addProperty("stock", 0);
		}
		login();
		open("102");
		page.findViewById(R.id.add_cart).performClick();
		assertEquals("该商品暂不能购买", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.phone_buy_button).performClick();
		assertEquals("该商品暂不能购买", ShadowToast.getTextOfLatestToast());
		// Flushes any posted work, so the empty cart and the absence of a started activity are
		// checked after it has run.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(cart().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void buyNowChecksThePromotionThenOpensTheDirectOrderConfirmation() throws Exception {
		login();
		open("102");
		page.findViewById(R.id.phone_buy_button).performClick();
		// The confirmation page is started asynchronously, so the test polls with peek and takes
		// the intent only once it exists.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		CommFragmentActivity confirm = Robolectric.buildActivity(CommFragmentActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		Fragment order = confirm.getSupportFragmentManager().getFragments().get(0);
		assertTrue(order instanceof OrderCreateFragment3);
		// A direct purchase passes an empty cart_id plus the spec and quantity as strings, and the
		// server cart stays empty.
		assertEquals("", order.getArguments().getString("cart_id"));
		assertEquals(spec("102"), order.getArguments().getString("spec_id"));
		assertEquals("1", order.getArguments().getString("quantity"));
		assertTrue(cart().isEmpty());
	}

	@Test
	public void buyNowWithoutLoginOpensTheLoginScreenInsteadOfAnOrder() throws Exception {
		open("102");
		page.findViewById(R.id.phone_buy_button).performClick();
		waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		// Login is started from the page itself, while the application records no order screen.
		assertTrue(shadowOf(page).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aSwipeToTheRightClosesTheProductPage() throws Exception {
		open("101");
		long t = android.os.SystemClock.uptimeMillis();
		// A 400 px rightward swipe along y = 400: down at x = 100, four moves of 100 px, 10 ms
		// apart, reaching x = 500, then up at x = 500 at 40 ms.
		page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int i = 1; i <= 4; i++) {
			page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 100 + i * 100, 400, 0));
		}
		page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 500, 400, 0));
		assertTrue(page.isFinishing());
	}
}
