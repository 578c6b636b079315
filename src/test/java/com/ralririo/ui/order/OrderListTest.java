/*
 * Exercises "my orders" opened through the Mine tab's buttons against the fake server. It covers
 * tab filtering, paying, confirming receipt, deleting, paging by ten, an expired login and row
 * navigation, plus the pickup time on the older order list screen. open builds OrderListActivity
 * from fromMine and waits until rows or the empty view appear. list() unwraps the pull-to-refresh
 * view, and rows() reaches past its header adapter so that positions count orders only. Tests
 * assert on both the rows and store().orders.
 */
package com.ralririo.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderListTest extends LoggedInTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private OrderListActivity activity;
	private ListView list;

	/** Opens "my orders" on a tab as the Mine tab does and waits for order.lst. */
	private void open(int mineButton) throws Exception {
		activity = Robolectric.buildActivity(OrderListActivity.class, fromMine(mineButton)).setup().get();
		// Either more items than headers or a visible empty view ends the wait, so a tab with no
		// orders does not hang; the first check guards the lookups while the view is still
		// missing.
		waitUntil(() -> activity.findViewById(R.id.lv_order_list_pr) != null && (list().getAdapter().getCount() > list().getHeaderViewsCount()
				|| activity.findViewById(R.id.lay_order_list_none_g).getVisibility() == View.VISIBLE));
		list = list();
	}

	private ListView list() {
		return (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) activity
				.findViewById(R.id.lv_order_list_pr)).getRefreshableView();
	}

	private View row(int pos) {
		return rows().getView(pos, null, list);
	}

	/** The orders' own adapter: the pull-to-refresh list puts its refreshing header at position 0. */
	private ListAdapter rows() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private Store store() {
		return server.getStore();
	}

	@Test
	public void unpaidTabListsTheUnpaidOrderAndPayOpensThePayPage() throws Exception {
		logIn();
		open(R.id.lay_mine_order_unpay);
		assertEquals(1, rows().getCount());
		View row = row(0);
		assertEquals("未支付", ((TextView) row.findViewById(R.id.tv_item_order_list_status_desc)).getText().toString());
		assertEquals("黑森林巧克力蛋糕", ((TextView) row.findViewById(R.id.tv_item_order_list_name)).getText().toString());
		row.findViewById(R.id.lay_item_order_list_pay).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		CommFragmentActivity host = Robolectric.buildActivity(CommFragmentActivity.class, next).setup().get();
		// Paying opens a CommFragmentActivity whose first fragment is the pay page.
		assertTrue(host.getSupportFragmentManager().getFragments().get(0) instanceof PayFragment);
	}

	@Test
	public void confirmReceiptFinishesTheOrderOnTheServerAndInTheList() throws Exception {
		logIn();
		open(R.id.lay_mine_order_upship);
		assertEquals(1, rows().getCount());
		row(0).findViewById(R.id.lay_item_order_list_confirm).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btCancel).performClick(); // this dialog's confirm button
		// After confirming, the only order on this tab leaves it, so the empty view shows, and the
		// store marks order 2 with status 2.
		waitUntil(() -> activity.findViewById(R.id.lay_order_list_none_g).getVisibility() == View.VISIBLE);
		assertEquals("2", Store.s(Store.find(store().orders, "id", "2"), "status"));
	}

	@Test
	public void deleteRemovesACancelledOrder() throws Exception {
		logIn();
		open(R.id.lay_mine_order_all);
		assertEquals(4, rows().getCount());
		View row = row(0); // newest first: the cancelled order 4
		assertEquals("已取消", ((TextView) row.findViewById(R.id.tv_item_order_list_status_desc)).getText().toString());
		row.findViewById(R.id.lay_item_order_list_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btOK).performClick();
		// Three rows remain, and the store no longer has order 4.
		waitUntil(() -> rows().getCount() == 3);
		assertNull(Store.find(store().orders, "id", "4"));
	}

	@Test
	public void pagingLoadsTheNextTenUntilTheEndAndPullToRefreshStartsAgain() throws Exception {
		// Eleven copies plus the four seeded orders make 15, so pages hold 10 and then 5, and a
		// third request finds nothing and shows the no-more toast.
		for (int k = 0; k < 11; k++) {
			JsonObject copy = store().orders.get(0).deepCopy();
			copy.addProperty("id", String.valueOf(100 + k));
			store().orders.add(copy);
		}
		logIn();
		open(R.id.lay_mine_order_all);
		assertEquals(10, rows().getCount());
		OrderListFragment tab = (OrderListFragment) activity.getSupportFragmentManager().getFragments().get(0);
		// Called directly instead of by scrolling, to load the next page.
		tab.onLastItemVisible();
		waitUntil(() -> rows().getCount() == 15);
		tab.onLastItemVisible();
		assertEquals("没有更多数据了...", ShadowToast.getTextOfLatestToast());
		// Pull-to-refresh goes back to the first page of ten.
		tab.onPullDownToRefresh(null);
		waitUntil(() -> rows().getCount() == 10);
	}

	@Test
	public void signedOutAsksToLogInAndCancelCloses() throws Exception {
		logIn();
		Intent intent = fromMine(R.id.lay_mine_order_all);
		// The intent is built while logged in, and the token is then set to a value the server
		// does not know, so loading asks for a login.
		prefs.setToken("expired");
		activity = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有登录，请先登录！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> activity.isFinishing());
	}

	@Test
	public void rowOpensTheDetailAndExpressOpensTheTrackingPage() throws Exception {
		logIn();
		open(R.id.lay_mine_order_upship);
		View row = row(0);
		row.findViewById(R.id.lay_item_order_list_express).performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		CommFragmentActivity host = Robolectric.buildActivity(CommFragmentActivity.class, web).setup().get();
		assertTrue(host.getSupportFragmentManager().getFragments().get(0).getArguments().getString("url")
				.contains("order_express_info?"));
		// The list position is 1 because the header sits at 0, while the id comes from the wrapped
		// adapter's position 0.
		list.performItemClick(row, 1, rows().getItemId(0));
		Intent detail = shadowOf(app).getNextStartedActivity();
		// The action names the page the detail opens, and the extra carries order 2's id.
		assertEquals("CommFragmentActivityorderInfoPage", detail.getAction());
		assertEquals("2", detail.getStringExtra("orderId"));
	}

	@Test
	public void myOrderListTabRowShowsThePickupTime() throws Exception {
		logIn();
		CommFragmentActivityOld.startMyOrderList(app);
		CommFragmentActivityOld page = Robolectric.buildActivity(CommFragmentActivityOld.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		com.syvenex.orderInfo.OrderListFragment tab = (com.syvenex.orderInfo.OrderListFragment) page
				.getSupportFragmentManager().findFragmentById(R.id.order_tab1_group);
		// Same rule as open: wait until the tab's list has rows beyond its headers.
		waitUntil(() -> tab.getCurrListView() != null && tab.getCurrListView().getAdapter().getCount() > tab.getCurrListView().getHeaderViewsCount());
		ListView orders = tab.getCurrListView();
		View row = ((HeaderViewListAdapter) orders.getAdapter()).getWrappedAdapter().getView(0, null, orders);
		assertEquals(View.VISIBLE, row.findViewById(R.id.wode_order_take_push_group_baseline).getVisibility());
		assertTrue(((TextView) row.findViewById(R.id.wode_order_take_push_time)).getText().toString()
				.endsWith("2016-06-10 14:00-16:00"));
	}
}
