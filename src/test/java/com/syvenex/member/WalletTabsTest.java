/*
 * Tests two wallet tabs reached from their Mine shortcuts. The points tab must show the total, and
 * its log a month header followed by an earned row in green. The brand-voucher list shows expired
 * and valid vouchers, newest first. A tap on the expired voucher starts nothing, and a tap on the
 * valid one opens its usage page in MapActivity.
 */
package com.syvenex.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.LoggedInTest;
import com.privino.cake.R;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.map.MapActivity;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The wallet's points and brand-voucher tabs, opened from their Mine shortcuts. */
public class WalletTabsTest extends LoggedInTest {

	/**
	 * Filled when the test instance is built; the tests read started intents from its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void pointsTabShowsTheTotalAndAnEarnedRowInGreen() throws Exception {
		logIn();
		CommFragmentActivityOld wallet = Robolectric.buildActivity(CommFragmentActivityOld.class,
				fromMine(R.id.lay_mine_jifen)).setup().get();
		final TextView total = wallet.findViewById(R.id.tv_jifen_total_money);
		// The points total loads from the server, so the test polls for "1500".
		waitUntil(() -> "1500".equals(total.getText().toString()));
		wallet.findViewById(R.id.clay_point_top_up_money).performClick();
		CommFragmentActivity log = Robolectric.buildActivity(CommFragmentActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = log.findViewById(R.id.lv_balance_log);
		ListAdapter rows = list.getAdapter();
		// Two rows: the month header, then the single entry.
		assertEquals(2, rows.getCount());
		assertEquals("2016年01月", ((TextView) rows.getView(0, null, list).findViewById(R.id.tv_item_balance_log_title))
				.getText().toString());
		TextView amount = rows.getView(1, null, list).findViewById(R.id.tv_item_balance_log_amout);
		assertEquals("1500", amount.getText().toString());
		// The earned amount is drawn in rgb(0, 170, 16).
		assertEquals(Color.rgb(0, 170, 16), amount.getCurrentTextColor());
	}

	@Test
	public void brandVouchersShowExpiryAndOnlyAValidOneOpensItsPage() throws Exception {
		logIn();
		CommFragmentActivityOld wallet = Robolectric.buildActivity(CommFragmentActivityOld.class,
				fromMine(R.id.lay_mine_coupon_brand)).setup().get();
		// The voucher list sits inside a PullToRefreshListView; getRefreshableView gives the inner
		// ListView, whose header views shift adapter positions.
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) wallet
				.findViewById(R.id.member_brands_group).findViewById(R.id.collect_listviw)).getRefreshableView();
		waitUntil(() -> list.getAdapter().getCount() == 2 + list.getHeaderViewsCount());
		// newest first: the expired voucher (seeded last), then the valid one
		int first = list.getHeaderViewsCount();
		assertEquals("已过期", valid(list, first));
		assertEquals("安妮蛋糕50元代金券", ((TextView) list.getAdapter().getView(first + 1, null, list)
				.findViewById(R.id.coupon_name)).getText().toString());
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		// peekNextStartedActivity leaves the queue untouched, so the next getNextStartedActivity
		// still sees whatever starts after this.
		assertNull(shadowOf(app).peekNextStartedActivity());
		list.performItemClick(list.getAdapter().getView(first + 1, null, list), first + 1, first + 1);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("品牌代金券使用说明", page.getStringExtra("checktype"));
		// The usage page is a MapActivity opened with "checktype" naming the page and "needid"
		// "1".
		assertEquals("1", page.getStringExtra("needid"));
	}

	/**
	 * Builds the row at pos and reads its validity text, which is "已过期" for an expired voucher.
	 */
	private static String valid(ListView list, int pos) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.valid_time)).getText().toString();
	}
}
