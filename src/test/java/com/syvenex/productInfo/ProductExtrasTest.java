/*
 * Covers the sections below the product details on ProductInfoActivity: the comment preview with
 * photos, the guess-you-like grid and the image-and-text page. open builds the page from the
 * recorded launch intent and waits for the price to bind, returning the page instead of storing
 * it. Store data is changed before open so the page loads it from the first request. Follow-on
 * screens are built from the intents the page or the application records.
 */
package com.syvenex.productInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.privino.server.Store;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ProductExtrasTest extends ShopTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	private ProductInfoActivity open(String id) throws Exception {
		ProductInfoActivity.launch(app, id, Store.s(server.getStore().product(id), "title"), "蛋糕");
		ProductInfoActivity page = Robolectric.buildActivity(ProductInfoActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		waitUntil(() -> page.findViewById(R.id.product_price) != null
				&& ((TextView) page.findViewById(R.id.product_price)).length() > 0);
		return page;
	}

	@Test
	public void commentsPreviewOpensTheFullListAndEnlargesAPhoto() throws Exception {
		// Gives the first stored comment on product "101" two image ids, so the preview has photos
		// to draw.
		Store.find(server.getStore().comments, "product_id", "101").addProperty("image_ids", "7,8");
		ProductInfoActivity page = open("101");
		ViewGroup comments = page.findViewById(R.id.commonlists);
		// Two children are expected in the preview container, and the photo checks use the one at
		// index 1.
		waitUntil(() -> comments.getChildCount() == 2);
		View photo = comments.getChildAt(1).findViewById(R.id.content_imgs1);
		assertEquals(View.VISIBLE, photo.getVisibility());
		// A positive width shows the image was sized by the page, not left at zero.
		assertTrue(photo.getLayoutParams().width > 0);
		comments.getChildAt(1).performClick();
		// Clicking the row shows a popup with the enlarged photo; the latest popup is read from
		// the application's shadow.
		PopupWindow enlarged = shadowOf(app).getLatestPopupWindow();
		assertNotNull(enlarged);
		assertTrue(enlarged.isShowing());

		page.findViewById(R.id.check_total_evaluate).performClick();
		Intent all = shadowOf(page).getNextStartedActivity();
		CommFragmentActivityOld list = Robolectric.buildActivity(CommFragmentActivityOld.class, all).setup().get();
		TextView total = list.findViewById(R.id.total_num);
		// The full list fills asynchronously, and its total must mention 2.
		waitUntil(() -> total.getText().toString().contains("2"));
	}

	@Test
	public void guessYouLikeShowsRelatedProductsAndOpensOne() throws Exception {
		ProductInfoActivity page = open("101");
		// The grid can be null before its layout is inflated, and its adapter stays empty until
		// the related products arrive.
		waitUntil(() -> page.findViewById(R.id.onegridview) != null
				&& ((GridView) page.findViewById(R.id.onegridview)).getAdapter().getCount() > 0);
		GridView grid = page.findViewById(R.id.onegridview);
		View first = grid.getAdapter().getView(0, null, grid);
		String title = ((TextView) first.findViewById(R.id.guess_title)).getText().toString();
		// performItemClick with position 0 calls the grid's item listener as a tap on the first
		// cell would.
		grid.performItemClick(first, 0, 0);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ProductInfoActivity.class.getName(), next.getComponent().getClassName());
		// The "id" extra of the new page must name a store product whose title equals the tapped
		// cell's.
		JsonObject opened = server.getStore().product(next.getStringExtra("id"));
		assertEquals(title, Store.s(opened, "title"));
		// The tap is also logged: the newest entry in recentRecords carries to_product_id set to
		// the opened product's id.
		assertTrue(AppPrefs.recentRecords.get(AppPrefs.recentRecords.size() - 1).get("event_params")
				.contains("to_product_id=" + Store.s(opened, "id")));
	}

	@Test
	public void imageAndTextPageShowsTheProductsDetailImages() throws Exception {
		ProductInfoActivity page = open("101");
		page.findViewById(R.id.commodity_describe).performClick();
		Intent detail = shadowOf(page).getNextStartedActivity();
		CommFragmentActivityOld text = Robolectric.buildActivity(CommFragmentActivityOld.class, detail).setup().get();
		// The title here is the bare product title, without the parenthesized store name the
		// detail page adds.
		assertEquals("黑森林巧克力蛋糕", ((TextView) text.findViewById(R.id.fh_page_title)).getText().toString());
		ViewGroup images = text.findViewById(R.id.product_info_common_group1);
		assertTrue(images.getChildCount() > 0);
	}
}
