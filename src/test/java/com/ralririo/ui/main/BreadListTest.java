/*
 * Covers a brand's bread list hosted in CommFragmentActivity: quick add, two fast adds, row images
 * and the detail page's quantity. login puts a token straight into the server store and AppPrefs
 * without the login screen, and openBreadList starts the fragment for brand "2" and waits for
 * rows. row finds a row by building each one and reading its title. Cart assertions read the
 * server cart of user "1", keyed by the first spec id of product "104", which the tests take as
 * the walnut bread's product.
 */
package com.ralririo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.privino.server.Store;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.utils.AsyncImageLoader;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BreadListTest extends ShopTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The same token goes into the server's tokens and into AppPrefs, together with the user's id,
	 * so the list's requests are answered as that user.
	 */
	private void login() {
		JsonObject user = Store.find(server.getStore().users, "username", "13800000001");
		server.getStore().tokens.put("test-token", user);
		AppPrefs.getInstance(app).setToken("test-token");
		AppPrefs.getInstance(app).setUid(Store.s(user, "id"));
	}

	/**
	 * The first spec id is the cart key that a quick add is expected to use.
	 */
	private static String firstSpec(JsonObject p) {
		return Store.s(p.getAsJsonArray("specs").get(0).getAsJsonObject(), "id");
	}

	/** The row of the bread with this title. */
	private static int row(ListView list, String title) {
		// getView with a null convertView builds a fresh row for every position, and rows without
		// a name view are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_item_bread_name);
			if (name != null && title.equals(name.getText().toString())) {
				return i;
			}
		}
		// No row carries this title, so the test fails naming it.
		throw new AssertionError(title);
	}

	/** Logs in and opens a brand's bread list as the bread shop page does, once its rows have arrived. */
	private ListView openBreadList() throws Exception {
		login();
		// Started from the application context, so the intent is taken from the application's
		// shadow.
		CommFragmentActivity.start(app, BreadListFragment.newInstance("2", "贝卡烘焙"));
		CommFragmentActivity host = Robolectric.buildActivity(CommFragmentActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = host.findViewById(R.id.lv_bread_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void breadListOfABrandQuickAddsToTheCart() throws Exception {
		ListView list = openBreadList();
		int pos = row(list, "核桃欧包");
		list.getAdapter().getView(pos, null, list).findViewById(R.id.lay_item_bread_add).performClick();
		String spec = firstSpec(server.getStore().product("104"));
		waitUntil(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Integer.valueOf(1), server.getStore().cart("1").get(spec));
	}

	@Test
	public void twoQuickAddsBeforeTheFirstReplyBothReachTheCart() throws Exception {
		ListView list = openBreadList();
		int pos = row(list, "核桃欧包");
		View add = list.getAdapter().getView(pos, null, list).findViewById(R.id.lay_item_bread_add);
		add.performClick();
		// The second click comes before the first reply, yet both must count: two toasts and a
		// quantity of 2 in the server cart.
		add.performClick();
		String spec = firstSpec(server.getStore().product("104"));
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(2), server.getStore().cart("1").get(spec));
	}

	@Test
	public void eachBreadRowShowsItsOwnImage() throws Exception {
		ListView list = openBreadList();
		int walnut = row(list, "核桃欧包"), milk = row(list, "牛奶吐司");
		// the images are not held in memory, as on a first visit
		LruCache<?, ?> memory = ReflectionHelpers.getField(AsyncImageLoader.getInstance(app), "memoryCache");
		memory.evictAll();
		ImageView walnutImage = list.getAdapter().getView(walnut, null, list).findViewById(R.id.iv_item_bread_icon);
		ImageView milkImage = list.getAdapter().getView(milk, null, list).findViewById(R.id.iv_item_bread_icon);
		// Both rows, built separately, must each end up with a drawable.
		waitUntil(() -> walnutImage.getDrawable() != null && milkImage.getDrawable() != null);
	}

	@Test
	public void breadDetailSetsTheQuantityAndAddsItToTheCart() throws Exception {
		ListView list = openBreadList();
		int pos = row(list, "核桃欧包");
		// The item click opens the detail page in CommFragmentActivityOld, built from the
		// application's captured intent.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		CommFragmentActivityOld detail = Robolectric.buildActivity(CommFragmentActivityOld.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// The detail layout appears only once the product has loaded, so the test waits for the
		// quantity view.
		waitUntil(() -> detail.findViewById(R.id.product_buynums) != null);
		// One click on this control is expected to raise the shown quantity from 1 to 2, and
		// adding to the cart must then store 2.
		detail.findViewById(R.id.product_subtract_add).performClick();
		assertEquals("2", ((TextView) detail.findViewById(R.id.product_buynums)).getText().toString());
		detail.findViewById(R.id.add_cart).performClick();
		String spec = firstSpec(server.getStore().product("104"));
		waitUntil(() -> Integer.valueOf(2).equals(server.getStore().cart("1").get(spec)));
	}
}
