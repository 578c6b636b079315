/*
 * Opens the brand list through the JavaScriptInterface bridge, as a web page does, then follows
 * one brand into the search screen. The test checks that the all and hot lists fill from the test
 * server, that tapping the second row passes its id in the "brandid" extra, and that the search
 * results hold only that brand's products.
 */
package com.ralririo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.ralririo.ui.common.JavaScriptInterface;
import com.ralririo.ui.search.SearchActivity;
import com.syvenex.main.RecommendListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BrandListTest extends ShopTestBase {

	@Test
	public void brandListShowsAllAndHotAndABrandOpensItsProducts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The bridge starts the activity from the application context, so the intent is captured
		// on the application's shadow.
		new JavaScriptInterface(app).toBrandList("{\"brand_cat\":\"1\"}");
		BrandActivity brands = Robolectric.buildActivity(BrandActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		ListView all = brands.findViewById(R.id.lv_brand_all);
		ListView hot = brands.findViewById(R.id.lv_brand_hot);
		waitUntil(() -> all.getAdapter().getCount() > 0);
		// cake brands: 安妮蛋糕 (hot) and Zoe甜点
		assertEquals(2, all.getAdapter().getCount());
		assertEquals(1, hot.getAdapter().getCount());
		// A fresh row for position 1 is built and clicked with position and id 1, as a tap on the
		// second brand would be.
		View row = all.getAdapter().getView(1, null, all);
		all.performItemClick(row, 1, 1);
		Intent next = shadowOf(brands).getNextStartedActivity();
		assertEquals("4", next.getExtras().getString("brandid"));
		Robolectric.buildActivity(SearchActivity.class, next).setup();
		// The results are read from RecommendListFragment's static products list once both of the
		// brand's products have arrived.
		waitUntil(() -> RecommendListFragment.products.size() == 2);
		for (int i = 0; i < 2; i++) {
			assertEquals("4", RecommendListFragment.products.get(i).brand_id);
		}
	}
}
