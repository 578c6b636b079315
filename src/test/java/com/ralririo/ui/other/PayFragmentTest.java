/*
 * Opens the pay screen for seed order 1 (133.00) as the first seed user and pays it several ways:
 * by balance, by a balance that falls short, and through two listed pay ways that answer
 * cancelled. Each test checks the toast and the stored order's pay_status. openPay must run first
 * because it sets screen. The 2000dp-tall qualifier gives the ListView room to create children for
 * the rows that the tests read by child index.
 */
package com.ralririo.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.privino.cake.wxapi.WXPayEntryActivity;
import com.ralririo.ui.common.CommFragmentActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Paying an existing order (seed order 1, unpaid, 133.00) as the order list opens it. */
@Config(qualifiers = "w360dp-h2000dp")
public class PayFragmentTest extends ShopTestBase {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the activity that openPay built; every test reads it after openPay returns.
	 */
	Activity screen;

	/**
	 * Clicks, then drains the main looper so work the click handler posted runs before the next
	 * assertion.
	 */
	static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	ListView openPay() throws Exception {
		JsonObject u = server.getStore().users.get(0);
		// Registers the token for the first seed user on the server and saves it in prefs with uid
		// 1. Requests from the pay screen then run as that user without a login.
		server.getStore().tokens.put("pay-token", u);
		AppPrefs.getInstance(app).setToken("pay-token");
		AppPrefs.getInstance(app).setUid("1");
		// start only queues the intent on the application. The activity is then built from that
		// queued intent.
		CommFragmentActivity.start(app, PayFragment.newInstance("1", "1", "133.00", true));
		screen = Robolectric.buildActivity(CommFragmentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		final ListView ways = screen.findViewById(R.id.lv_pay);
		// The pay ways arrive from the server asynchronously, so the list has no children until
		// its adapter fills.
		waitUntil(() -> ways.getChildCount() > 0);
		return ways;
	}

	JsonObject order() {
		// Seed order 1 is the first stored order. Reading it after a test shows what the server
		// recorded.
		return server.getStore().orders.get(0);
	}

	@Test
	public void balancePaysTheOrderOnTheServer() throws Exception {
		openPay();
		click(screen.findViewById(R.id.ll_yue_pay));
		click(screen.findViewById(R.id.lay_pay_pay));
		waitUntil(() -> screen.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", order().get("pay_status").getAsString());
		// the red packet (20.00) goes first, the balance pays the rest
		assertEquals("0.00", server.getStore().users.get(0).get("red_money").getAsString());
		// The 133.00 order minus the 20.00 red packet leaves 113.00 for the balance. A remaining
		// 187.00 therefore means the balance started at 300.00.
		assertEquals("187.00", server.getStore().users.get(0).get("money").getAsString());
	}

	@Test
	public void balanceShortOfTheOrderAsksForAChannel() throws Exception {
		// A balance of 10.00 plus the 20.00 red packet still falls short of 133.00. Paying by
		// balance is refused with the pick-a-way toast, and the order keeps pay_status 0.
		server.getStore().users.get(0).addProperty("money", "10.00");
		openPay();
		click(screen.findViewById(R.id.ll_yue_pay));
		click(screen.findViewById(R.id.lay_pay_pay));
		assertEquals(app.getString(R.string.ui_pay_select_way), ShadowToast.getTextOfLatestToast());
		assertEquals("0", order().get("pay_status").getAsString());
	}

	@Test
	public void alipayAnswersCancelledAndTheOrderStaysUnpaid() throws Exception {
		ListView ways = openPay();
		// Selects the second listed pay way with performItemClick before the pay button is
		// pressed.
		ways.performItemClick(ways.getChildAt(1), 1, 0);
		click(screen.findViewById(R.id.lay_pay_pay));
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(app.getString(R.string.ui_pay_cancel), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("0", order().get("pay_status").getAsString());
	}

	@Test
	public void wechatCancelComesBackThroughThePayEntry() throws Exception {
		ListView ways = openPay();
		// Selects the first listed pay way, the WeChat one, whose toast is the ui_pay_wx_exist_not
		// message.
		ways.performItemClick(ways.getChildAt(0), 0, 0);
		click(screen.findViewById(R.id.lay_pay_pay));
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(app.getString(R.string.ui_pay_wx_exist_not), ShadowToast.getTextOfLatestToast());
		// WeChat hands its answer to the pay entry screen
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		PayResp resp = new PayResp();
		// -2 is the WeChat SDK's user-cancelled code. The entry screen turns it into the
		// pay-cancel toast and finishes.
		resp.errCode = -2;
		entry.onResp(resp);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(entry.isFinishing());
		// The cancel leaves the order unpaid.
		assertEquals(app.getString(R.string.ui_pay_cancel), ShadowToast.getTextOfLatestToast());
		assertEquals("0", order().get("pay_status").getAsString());
	}
}
