/*
 * Tests the dessert library, a SearchActivity hosting BrandFragment, whose tabs for popularity,
 * price and grade keep their product lists in static fields. The tests read those statics, and
 * SearchActivity's static filter lists, instead of walking views. Static state outlives a test in
 * the same process, so a test that needs a fresh value resets it before opening. Each test opens
 * the library as the home page's H5 link does and waits for the first list and the brand filter
 * before acting.
 */
package com.syvenex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.ralririo.product.cackeItemData;
import com.ralririo.ui.common.JavaScriptInterface;
import com.ralririo.ui.search.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class DessertLibraryTest extends ShopTestBase {

	/**
	 * Set by openLibrary; click() looks up views in it.
	 */
	private SearchActivity activity;

	/** Opens the dessert library the way the home page's H5 link does (no cat_id). */
	private void openLibrary() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new JavaScriptInterface(app).toDessertLibrary();
		Intent intent = shadowOf(app).getNextStartedActivity();
		activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// The filter tests need the brand adapter as well as the first product page, so the test
		// waits for both.
		waitUntil(() -> RecommendListFragment.products.size() > 0 && SearchActivity.brandList.getAdapter() != null);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Builds a fresh row view for the position and passes it to performItemClick with the position
	 * as id; the assert fails early if the panel holding the list is not shown.
	 */
	private static void clickRow(ListView list, int position) {
		assertTrue(list.isShown());
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
	}

	/**
	 * Collects item ids in list order, so an order can be compared as one string such as "[106,
	 * 107]".
	 */
	private static List<String> ids(List<cackeItemData> items) {
		List<String> out = new ArrayList<String>();
		for (cackeItemData c : items) {
			out.add(c.id);
		}
		return out;
	}

	@Test
	public void libraryOpensOnThePopularityListFromTheServer() throws Exception {
		openLibrary();
		// All nine seeded products fit on the first page.
		assertEquals(9, RecommendListFragment.products.size());
		// sorted by the server's "recommend" rank, highest first
		assertEquals("101", RecommendListFragment.products.get(0).id);
	}

	@Test
	public void priceTabLoadsAscendingThenEachTapFlipsTheOrder() throws Exception {
		openLibrary();
		// The first tap loads by price ascending, with 103 first; a second tap reloads in reverse
		// order, with 109 first.
		click(R.id.jgrl);
		waitUntil(() -> PriceListFragment.productList.size() == 9);
		assertEquals("103", PriceListFragment.productList.get(0).id);
		click(R.id.jgrl);
		waitUntil(() -> PriceListFragment.productList.size() == 9 && "109".equals(PriceListFragment.productList.get(0).id));
	}

	@Test
	public void pagingLoadsTheNextPageAndStopsAtTheTotal() throws Exception {
		// Adds six copies of product 109 with ids 201 to 206 and recommend 0, making 15 products
		// in all.
		for (int i = 1; i <= 6; i++) {
			JsonObject p = server.getStore().product("109").deepCopy();
			p.addProperty("id", String.valueOf(200 + i));
			p.addProperty("recommend", 0);
			server.getStore().products.add(p);
		}
		// endReached is static, so a value left by an earlier test could stop paging.
		RecommendListFragment.endReached = false; // as in a fresh process: earlier tests leave the static set
		openLibrary();
		// The first page holds 10 of the 15.
		assertEquals(10, RecommendListFragment.products.size());
		BrandFragment library = (BrandFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_brand);
		// The tab pages are a private field of BrandFragment, read by reflection; index 0 is the
		// popularity page.
		List<BaseFragment2> pages = ReflectionHelpers.getField(library, "pages");
		RecommendListFragment page = (RecommendListFragment) pages.get(0);
		// the user scrolls down to the footer row and lets go
		page.onScroll(page.listView, 0, 11, 11);
		page.onScrollStateChanged(page.listView, 0);
		waitUntil(() -> RecommendListFragment.products.size() == 15);
		// 5 + 11 = 16 reaches the new total of 16 rows after all 15 products loaded, so the page
		// shows the no-more-data toast and startPage stays at 2.
		page.onScroll(page.listView, 5, 11, 16);
		assertEquals("数据全部加载完成，没有更多数据！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, RecommendListFragment.startPage);
	}

	@Test
	public void filterByCakeABrandAndATagFromThePanelThatFiltrateShows() throws Exception {
		openLibrary();
		click(R.id.filtrate);
		// The left column lists the filter kinds and selectList shows the options of the kind
		// picked.
		clickRow(SearchActivity.classifyList, 0); // 分类
		clickRow(SearchActivity.selectList, 1); // 蛋糕
		clickRow(SearchActivity.classifyList, 1); // 品牌
		assertEquals("安妮蛋糕", ((BrandSortModel) SearchActivity.brandList.getAdapter().getItem(0)).getTitle());
		clickRow(SearchActivity.brandList, 0);
		clickRow(SearchActivity.classifyList, 2); // 口味
		clickRow(SearchActivity.selectList, 1); // 水果
		assertTrue(SearchActivity.confirmText.isShown());
		SearchActivity.confirmText.performClick();
		// Cake type, brand 安妮蛋糕 and the fruit tag together leave only product 102.
		waitUntil(() -> RecommendListFragment.products.size() == 1);
		assertEquals("102", RecommendListFragment.products.get(0).id);
	}

	@Test
	public void brandFilterListsHotBrandsFirstThenAToZ() throws Exception {
		openLibrary();
		click(R.id.filtrate);
		clickRow(SearchActivity.classifyList, 1);
		ListView brands = SearchActivity.brandList;
		// Six rows, the first under the "热门" section letter; row 4 is 茉莉甜品.
		assertEquals(6, brands.getAdapter().getCount());
		assertEquals("热门", ((BrandSortModel) brands.getAdapter().getItem(0)).getSortLetters());
		assertEquals("茉莉甜品", ((BrandSortModel) brands.getAdapter().getItem(4)).getTitle());
		clickRow(brands, 4);
		SearchActivity.confirmText.performClick();
		waitUntil(() -> RecommendListFragment.products.size() == 2);
		assertEquals("[106, 107]", ids(RecommendListFragment.products).toString());
	}

	@Test
	public void gradeTabSortsByScoreAndAFilterThereAlsoRefreshesPopularity() throws Exception {
		openLibrary();
		click(R.id.pfrl);
		// The grade tab opens a dropdown of sort choices instead of loading at once.
		assertEquals(View.VISIBLE, BrandFragment.gradeListContainer.getVisibility());
		clickRow((ListView) activity.findViewById(R.id.grade_lv), 0); // 综合评分最高
		waitUntil(() -> SweetCakeFragment.products.size() == 9);
		assertEquals("106", SweetCakeFragment.products.get(0).id);
		click(R.id.filtrate);
		clickRow(SearchActivity.classifyList, 2);
		clickRow(SearchActivity.selectList, 1); // 水果
		SearchActivity.confirmText.performClick();
		// The filter confirmed on the grade tab reloads that tab to its two fruit products.
		waitUntil(() -> SweetCakeFragment.products.size() == 2);
		click(R.id.rqrl);
		// Switching to the popularity tab must show the same filter applied, which leaves 102 and
		// 108.
		waitUntil(() -> RecommendListFragment.products.size() == 2);
		assertEquals("[102, 108]", ids(RecommendListFragment.products).toString());
	}
}
