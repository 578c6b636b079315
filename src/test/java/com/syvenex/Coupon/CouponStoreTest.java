/*
 * Buys stored-value cards from the coupon store opened on the Mine tab. The first card row's buy
 * button opens a purchase page, one tap raises the quantity to 2, and confirming creates a coupon
 * order on the server before the pay page opens. On the pay page the second listed way is chosen
 * and pressed. The test then checks that the order is still unpaid and no user coupon was added.
 */
package com.syvenex.Coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privino.cake.LoggedInTest;
import com.privino.cake.R;
import com.privino.server.Store;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.other.PayFragment;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CouponStoreTest extends LoggedInTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void buyTwoCardsGoesToPayAndTheChannelStandInLeavesTheOrderUnpaid() throws Exception {
		logIn();
		CommFragmentActivityOld store = Robolectric.buildActivity(CommFragmentActivityOld.class,
				fromMine(R.id.lay_mine_store)).setup().get();
		final ListView cards = ((com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshListView) store
				.findViewById(R.id.fh20_rechoargeable_group).findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The list's first rows are headers, so the wait needs more items than headers, and the
		// first card is at index getHeaderViewsCount().
		waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > cards.getHeaderViewsCount());
		View row = cards.getAdapter().getView(cards.getHeaderViewsCount(), null, cards);
		assertEquals("100元储值卡", ((TextView) row.findViewById(R.id.coupon_name)).getText().toString());
		row.findViewById(R.id.buy_coupon).performClick();

		CommFragmentActivityOld buy = Robolectric.buildActivity(CommFragmentActivityOld.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// One tap raises the count from 1 to 2.
		buy.findViewById(R.id.product_subtract_add).performClick();
		assertEquals("2", ((TextView) buy.findViewById(R.id.product_buynums)).getText().toString());
		buy.findViewById(R.id.confirm_pay_button).performClick();
		// Peeking leaves the pay intent queued for the next step. The wait ends once confirming
		// has started the pay page.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		JsonObject order = server.getStore().couponOrders.get(0);
		// Two 100 cards would total 200.00, so the stored final amount of 190.00 is 10.00 less.
		assertEquals("190.00", Store.s(order, "final_amount"));

		CommFragmentActivity pay = Robolectric.buildActivity(CommFragmentActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		Fragment payPage = pay.getSupportFragmentManager().getFragments().get(0);
		assertTrue(payPage instanceof PayFragment);
		final ListView ways = pay.findViewById(R.id.lv_pay);
		waitUntil(() -> ways.getAdapter() != null && ways.getAdapter().getCount() > 0);
		int alipay = 1; // weixin, alipay, upmp, bestpay as the server lists them
		// Inflates the row for position 1 from the adapter and passes it with the same position
		// and id.
		ways.performItemClick(ways.getAdapter().getView(alipay, null, ways), alipay, alipay);
		pay.findViewById(R.id.lay_pay_pay).performClick();
		// Any toast marks that the pay answer has come back.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("0", Store.s(order, "pay_status"));
		// The unpaid order gave out no coupon, so the seed's three user coupons are still the only
		// ones.
		assertEquals(3, server.getStore().userCoupons.size());
	}
}
