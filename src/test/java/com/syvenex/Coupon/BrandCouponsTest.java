/*
 * Opens the coupon store from the Mine tab, switches to its brand tab and taps the second of two
 * brand tiles. The started intent's action names the couponbrand page. That page is then built and
 * checked for the brand title, its single coupon, and a right title button that leads to the
 * membercoupons page.
 */
package com.syvenex.Coupon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.LoggedInTest;
import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The coupon store's brand tab: brands with coupons, then one brand's coupons. */
public class BrandCouponsTest extends LoggedInTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aBrandTileListsOnlyThatBrandsCoupons() throws Exception {
		logIn();
		CommFragmentActivityOld store = Robolectric.buildActivity(CommFragmentActivityOld.class,
				fromMine(R.id.lay_mine_store)).setup().get();
		store.findViewById(R.id.fh20_brand_coupon_tab).performClick();
		// The grid sits inside a pull-to-refresh wrapper, and getRefreshableView returns the inner
		// GridView that holds the adapter.
		final GridView grid = ((com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshGridView) store
				.findViewById(R.id.fh20_brand_coupon_group).findViewById(R.id.pull_refresh_gridlist)).getRefreshableView();
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// getView inflates tile 1 apart from the grid. Clicking it still starts the brand page,
		// because the listener is on the tile view itself.
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent brand = shadowOf(app).getNextStartedActivity();
		assertEquals("CommFragmentActivitycouponbrand", brand.getAction());

		CommFragmentActivityOld coupons = Robolectric.buildActivity(CommFragmentActivityOld.class, brand).setup().get();
		assertEquals("茉莉甜品", ((TextView) coupons.findViewById(R.id.fh_page_title)).getText().toString());
		final ListView list = ((com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshListView) coupons
				.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The adapter counts header views too, so a single coupon means one plus the header count.
		// That coupon sits at position getHeaderViewsCount().
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + list.getHeaderViewsCount());
		assertEquals("茉莉甜品20元代金券", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
				.findViewById(R.id.coupon_name)).getText().toString());
		coupons.findViewById(R.id.fh_page_title_right).performClick();
		assertEquals("CommFragmentActivitymembercoupons", shadowOf(app).getNextStartedActivity().getAction());
	}
}
