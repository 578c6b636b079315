/*
 * Covers two screens reached from the order form that openForm sets up: picking another delivery
 * address, and binding a new voucher from the voucher chooser. Each test clicks a form row and
 * takes the started intent through started(). It builds that screen itself, acts on it, and passes
 * the result back with receiveResult, because separately built activities do not exchange results
 * on their own. The total shown before and after proves that the form fetched the new amounts.
 */
package com.ralririo.ui.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.R;
import com.privino.server.Store;
import com.ralririo.addr.AddrsItemData;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The order confirmation's address row and its voucher list's "bind a new voucher". */
public class OrderAddressVoucherTest extends OrderFormTestBase {

	/**
	 * Used only to drive the form's pause and resume around the address pick.
	 */
	private final Instrumentation instr = new Instrumentation();

	@Test
	public void choosingAnotherAddressReloadsTheFormWithItsDeliveryFee() throws Exception {
		// brand 4 delivers to 上海 only: with the default 北京 address the form has no delivery fee
		openForm("1081", "1");
		assertEquals("￥198.00", total());
		click(form.findViewById(R.id.lay_order_receive_addr));
		Intent started = started(CommFragmentActivityOld.class);
		// Pausing before the list and resuming after the result copies a real return from another
		// screen, so any reload the form runs on resume is exercised.
		instr.callActivityOnPause(form);
		Activity list = Robolectric.buildActivity(CommFragmentActivityOld.class, started).setup().get();
		final ListView rows = list.findViewById(R.id.add_list);
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// The row order of the two addresses is not fixed, so the row is picked by its city.
		int shanghai = "上海".equals(((AddrsItemData) rows.getAdapter().getItem(0)).city) ? 0 : 1;
		// performItemClick needs a row view, which the adapter builds here.
		rows.performItemClick(rows.getAdapter().getView(shanghai, null, rows), shanghai, 0);
		shadowOf(form).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		instr.callActivityOnResume(form);
		// the form asks the server again with the chosen address (198.00 + 12.00 delivery to 上海) and shows it as sent back
		waitUntil(() -> "￥210.00".equals(total()));
		assertEquals("上海徐汇区漕溪北路18号",
				((TextView) form.findViewById(R.id.tv_order_receive_addr)).getText().toString());
	}

	@Test
	public void aVoucherBoundFromTheVoucherListCanBeChosen() throws Exception {
		openForm("1061", "3");
		assertEquals("￥144.00", total());
		click(form.findViewById(R.id.lay_order_use_coupon));
		Intent started = started(CommFragmentActivityOld.class);
		final Activity chooser = Robolectric.buildActivity(CommFragmentActivityOld.class, started).setup().get();
		final ListView list = findList(chooser.getWindow().getDecorView());
		// Five vouchers are listed before binding; one more is expected after.
		assertEquals(5, list.getAdapter().getCount());
		click(chooser.findViewById(R.id.binding_group));
		// The bind screen is started for a result by the chooser itself, so the chooser's shadow
		// records it and its result goes back to the chooser, not the form.
		Intent bindIntent = shadowOf(chooser).getNextStartedActivityForResult().intent;
		final Activity bind = Robolectric.buildActivity(CommFragmentActivityOld.class, bindIntent).setup().get();
		((EditText) bind.findViewById(R.id.fh_bind_input_coupon_no)).setText("GIFT10");
		bind.findViewById(R.id.bind_send).performClick();
		waitUntil(() -> bind.isFinishing());
		shadowOf(chooser).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		// the list reloads from the server with the new voucher among the valid ones
		waitUntil(() -> list.getAdapter().getCount() == 6);
		// The voucher just bound is the last one in the store's list, and it is expected at list
		// position 2.
		String newId = Store.s(server.getStore().userCoupons.get(server.getStore().userCoupons.size() - 1), "id");
		assertEquals(newId, ((com.ralririo.cart.NewFormData.CouponData) list.getAdapter().getItem(2)).getId());
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		shadowOf(form).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		// Idling lets the form apply the chosen voucher: 144.00 drops to 134.00, which is 10.00
		// off.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("￥134.00", total());
	}
}
