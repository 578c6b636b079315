/*
 * Checks the rules behind the order form. These are the running total as pickup, points, voucher
 * and balance are turned on in turn, the toasts that block a submit missing an address or pickup
 * shop, and the pay channels that leave an order unpaid. The back-button confirmation is also
 * covered. submitWith drives a one-brand form through delivery, phone and a chosen pay row, then
 * waits for the server to store the order. The channel tests then read lastOrder and the latest
 * toast, and answer runs the started pay screen and returns its result.
 */
package com.ralririo.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the order confirmation rests on: the live total, the refusals, the unpaid channels, abandoning. */
public class OrderCreateRulesTest extends OrderFormTestBase {

	@Test
	public void totalFollowsPickupPointsVoucherAndBalance() throws Exception {
		openForm("1011", "2", "1061", "1");
		assertEquals("￥312.00", total());
		// pickup for the second brand drops its 8.00 delivery fee
		click(group(1, R.id.choose_order_get_style));
		assertEquals("￥304.00", total());
		// 1500 points = 15.00
		click(form.findViewById(R.id.lay_order_use_integral));
		assertEquals("￥289.00", total());
		// the 50.00 voucher, chosen in the voucher list
		click(form.findViewById(R.id.lay_order_use_coupon));
		Intent started = started(CommFragmentActivityOld.class);
		Activity chooser = Robolectric.buildActivity(CommFragmentActivityOld.class, started).setup().get();
		ListView list = findList(chooser.getWindow().getDecorView());
		// Child 1 of the chooser list is the 50.00 voucher, and 289.00 - 50.00 gives 239.00.
		list.performItemClick(list.getChildAt(1), 1, 0);
		shadowOf(form).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("￥239.00", total());
		// the balance (320.00) covers the rest
		click(form.findViewById(R.id.lay_order_use_balance));
		assertEquals("￥0.00", total());
	}

	@Test
	public void submitRefusesWithoutAddressOrPickupShop() throws Exception {
		// With no stored addresses the form has no default address, so the submit must be refused
		// before any order is stored.
		server.getStore().addrs.clear();
		openForm("1061", "1");
		int before = server.getStore().orders.size();
		click(form.findViewById(R.id.btn_order_submit));
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		// An unchanged order count proves the refusal happened before anything reached the server.
		assertEquals(before, server.getStore().orders.size());
	}

	@Test
	public void pickupWithoutShopIsRefused() throws Exception {
		openForm("1061", "1");
		// The phone is filled but no shop is chosen for the preselected pickup, so only the
		// missing shop can block the submit.
		click(form.findViewById(R.id.ll_same_to_userphone));
		click(form.findViewById(R.id.btn_order_submit));
		assertEquals("请完善自提商品信息", ShadowToast.getTextOfLatestToast());
	}

	/** Delivery, phone, then the pay row at index `row` of `rows`, and submit; gives the total the form showed. */
	private String submitWith(int rows, int row) throws Exception {
		openForm("1011", "1");
		deliver(0);
		click(form.findViewById(R.id.ll_same_to_userphone));
		// rows is the view id of a pay-type row group, and row picks the child to click.
		click(((ViewGroup) form.findViewById(rows)).getChildAt(row));
		String shown = total();
		final int before = server.getStore().orders.size();
		click(form.findViewById(R.id.btn_order_submit));
		// The order is stored before any payment step, so the channel tests can read it right
		// after this returns.
		waitUntil(() -> server.getStore().orders.size() > before);
		return shown;
	}

	@Test
	public void wechatWithoutWechatLeavesTheOrderUnpaid() throws Exception {
		submitWith(R.id.ll_default_common_type, 0);
		// The toast comes asynchronously after the order is stored.
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(form.getString(R.string.ui_pay_wx_exist_not), ShadowToast.getTextOfLatestToast());
		assertEquals("0", lastOrder().get("pay_status").getAsString());
		assertEquals("weixin", lastOrder().get("pay_type").getAsString());
	}

	@Test
	public void aCancelledPaymentClosesTheFormAndLeavesTheOrderUnpaid() throws Exception {
		submitWith(R.id.ll_other_common_type, 0);
		// The pay screen is run and its cancelled answer passed back to the form.
		answer(com.unionpay.uppay.PayActivity.class);
		assertEquals(form.getString(R.string.ui_pay_cancel), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		assertEquals("0", lastOrder().get("pay_status").getAsString());
	}

	@Test
	public void bestPayOrderIsDueWhatTheFormShowed() throws Exception {
		// BestPay's advertised 立减5 comes off what is due
		String shown = submitWith(R.id.ll_other_common_type, 1);
		// The stored final_amount must equal the total shown before submitting, so the discount
		// the form shows is what the order is due.
		assertEquals(shown, "￥" + lastOrder().get("final_amount").getAsString());
	}

	@Test
	public void backAsksBeforeAbandoningTheOrder() throws Exception {
		openForm("1011", "1");
		click(form.findViewById(R.id.lay_title_bar_back));
		// Confirming the dialog finishes the form.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btOK));
		assertTrue(form.isFinishing());
	}
}
