/*
 * One flow through the gift coupon: it logs in, opens the coupon wallet from the Mine tab, taps
 * its single coupon to reach the detail MapActivity, tries the share sheet's weixin row, gives the
 * coupon by SMS and then cancels the gift. At each step it checks the coupon's status in the
 * server store, moving from 0 to 2 and back to 0, together with the present button's label and the
 * toast.
 */
package com.ralririo.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privino.cake.LoggedInTest;
import com.privino.cake.R;
import com.privino.server.Store;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gift coupons in the wallet: give one to a friend by SMS, then take the gift back. */
public class GiveCouponTest extends LoggedInTest {

	/**
	 * The application is read once when the test object is built and used for popups, toasts and
	 * started intents.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void giveAGiftCouponBySmsThenCancelTheGift() throws Exception {
		logIn();
		CommFragmentActivityOld wallet = Robolectric.buildActivity(CommFragmentActivityOld.class,
				fromMine(R.id.lay_mine_coupon)).setup().get();
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) wallet
				.findViewById(R.id.member_activitys_group).findViewById(R.id.collect_listviw)).getRefreshableView();
		// The adapter count includes header views, so one coupon shows as 1 plus the header count.
		waitUntil(() -> list.getAdapter().getCount() == 1 + list.getHeaderViewsCount());
		int first = list.getHeaderViewsCount();
		// Item positions include the headers, so the first coupon is at the header count.
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals("活动礼券使用说明", detail.getStringExtra("checktype"));
		MapActivity page = Robolectric.buildActivity(MapActivity.class, detail).setup().get();
		TextView present = page.findViewById(R.id.ifpresent);
		assertEquals("赠送", present.getText().toString());
		// The stored coupon is found by the needid extra sent to the detail page, and its status
		// is read from that object at each later check.
		JsonObject coupon = Store.find(server.getStore().userCoupons, "id", detail.getStringExtra("needid"));

		present.performClick();
		PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
		sheet.getContentView().findViewById(R.id.lay_share_weixin).performClick();
		// The weixin row only shows a toast and leaves the status at 0.
		assertEquals(app.getString(R.string.ui_share_weixin_none), ShadowToast.getTextOfLatestToast());
		assertEquals("0", Store.s(coupon, "status"));
		sheet.getContentView().findViewById(R.id.lay_share_sms).performClick();
		// The SMS row goes through the server, so the test waits until the stored status is 2 and
		// the button offers to cancel the gift.
		waitUntil(() -> "2".equals(Store.s(coupon, "status")) && "取消赠送".equals(present.getText().toString()));
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body must carry uc_id set to this coupon's id.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("uc_id=" + Store.s(coupon, "id")));

		present.performClick();
		// Tapping the button again asks for confirmation in a dialog, and btOK confirms the
		// cancel.
		ShadowDialog.getLatestDialog().findViewById(R.id.btOK).performClick();
		waitUntil(() -> "0".equals(Store.s(coupon, "status")) && "赠送".equals(present.getText().toString()));
		assertEquals("取消成功，您可继续使用", ShadowToast.getTextOfLatestToast());
	}
}
