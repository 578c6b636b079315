/*
 * Tests the cart tab and page through CartTestBase. login seeds a session for user "1", the server
 * cart is filled with spec ids and quantities before the cart opens, and openCartTab or
 * openCartPage wait for the list. The list has one row per group, each with a nested lv_item_cart
 * of products, which item(list, group, row, id) reaches into. click idles the main looper, so each
 * assertion sees the views after the update.
 */
package com.ralririo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.productInfo.ProductInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cart tab: view by group, select, total, quantity, delete, favourites, open a product, go shopping. */
public class CartFragmentTest extends CartTestBase {

	@Test
	public void viewByGroupAndSelectAllShowsTheTotal() throws Exception {
		login(server);
		// Two specs in the cart, 1011 twice and 1061 once, are expected to show as two group rows.
		server.getStore().cart("1").put("1011", 2);
		server.getStore().cart("1").put("1061", 1);
		ListView list = openCartTab();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("黑森林巧克力蛋糕", ((TextView) item(list, 0, 0, R.id.tv_item_cart_pname)).getText().toString());
		click(activity.findViewById(R.id.tv_cart_selector_all));
		// After select all, the total covers both items and checkout becomes enabled.
		assertEquals("￥304.00", text(R.id.tv_all_price));
		assertTrue(activity.findViewById(R.id.btn_cart_jiesuan).isEnabled());
	}

	@Test
	public void plusChangesTheQuantityOnTheServer() throws Exception {
		login(server);
		server.getStore().cart("1").put("1011", 2);
		final ListView list = openCartPage();
		// The title bar's right button is clicked before the quantity and delete controls are
		// used.
		click(activity.findViewById(R.id.lay_title_bar_right));
		click(item(list, 0, 0, R.id.btn_item_cart_plus));
		// The quantity updates after the server replies, so the test waits for the row to read 3.
		waitUntil(() -> ((TextView) item(list, 0, 0, R.id.tv_item_cart_quantity)).getText().toString().equals("3"));
		assertEquals(Integer.valueOf(3), server.getStore().cart("1").get("1011"));
	}

	@Test
	public void deleteSelectedRemovesItFromTheServerCart() throws Exception {
		login(server);
		server.getStore().cart("1").put("1011", 2);
		server.getStore().cart("1").put("1061", 1);
		final ListView list = openCartPage();
		click(activity.findViewById(R.id.lay_title_bar_right));
		// Selects only the product in the second group, the one with spec 1061.
		click(item(list, 1, 0, R.id.iv_item_cart_selector_p));
		click(activity.findViewById(R.id.btn_cart_delete));
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertFalse(server.getStore().cart("1").containsKey("1061"));
		// The saved cart count follows the remaining quantity: spec 1011 with 2 pieces gives 2.
		assertEquals(2, AppPrefs.getInstance(activity).getCartCount());
	}

	@Test
	public void moveToFavouritesLikesAndRemovesTheItem() throws Exception {
		login(server);
		server.getStore().cart("1").put("1011", 2);
		server.getStore().cart("1").put("1061", 1);
		final ListView list = openCartPage();
		click(item(list, 0, 0, R.id.iv_item_cart_selector_p));
		click(activity.findViewById(R.id.btn_cart_store));
		waitUntil(() -> list.getAdapter().getCount() == 1);
		// Moving to favourites records the like "1:101" on the server, shows the success toast and
		// removes 1011 from the cart.
		assertTrue(server.getStore().likes.contains("1:101"));
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(server.getStore().cart("1").containsKey("1011"));
	}

	@Test
	public void tappingAProductOpensItsPage() throws Exception {
		login(server);
		server.getStore().cart("1").put("1061", 1);
		ListView list = openCartPage();
		click(item(list, 0, 0, R.id.tv_item_cart_pname));
		// The product page is started from the application context, so the intent is read from the
		// application's shadow.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ProductInfoActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void emptyCartGoesShoppingOnTheHomeTab() throws Exception {
		login(server);
		openCartTab();
		assertTrue(activity.findViewById(R.id.lay_cart_empty).isShown());
		click(activity.findViewById(R.id.btn_cart_go));
		// Switching to the home tab is posted work, so the looper is idled before the tab state is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.iv_tab_main_home).isSelected());
		assertFalse(activity.findViewById(R.id.lay_cart_empty).isShown());
	}
}
