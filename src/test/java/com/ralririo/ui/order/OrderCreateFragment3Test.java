/*
 * Runs the order confirmation opened from the cart through its main paths. These are the address
 * and group display, full payment from the balance, turning the balance off again, pickup with a
 * chosen shop paid by Alipay, and paid accessories, including one priced in cents. Each test calls
 * openForm with spec and quantity pairs, then works the form through the base class helpers. Among
 * them, click idles the main looper so the form's updates are visible at once. Outcomes are
 * checked both on screen through total() and in the fake server's stored orders and users through
 * lastOrder.
 */
package com.ralririo.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.main.CartFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Order confirmation from the cart: address, phone, delivery/pickup and time, shop, accessories, total, submit, pay. */
public class OrderCreateFragment3Test extends OrderFormTestBase {

	@Test
	public void formShowsAddressGroupsAndTheServerTotal() throws Exception {
		// Two specs from different brands give two groups, one child each in the content list.
		openForm("1011", "2", "1061", "1");
		assertEquals("王小明 13800000001", ((TextView) form.findViewById(R.id.tv_order_receive_name)).getText().toString());
		assertEquals(2, ((ViewGroup) form.findViewById(R.id.ll_order_content)).getChildCount());
		// the server adds the delivery fee of the second brand (48.00 is under its free-delivery amount)
		assertEquals("￥312.00", total());
	}

	@Test
	public void balanceCoveringTheTotalPaysOnTheServer() throws Exception {
		openForm("1011", "2");
		deliver(0);
		click(form.findViewById(R.id.ll_same_to_userphone));
		click(group(0, R.id.et_what_want_say));
		// The message dialog is the latest one shown after clicking the group's message field.
		android.app.Dialog say = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) say.findViewById(R.id.et_send_text)).setText("少放糖");
		click(say.findViewById(R.id.tv_send_text));
		Activity host = form;
		click(form.findViewById(R.id.lay_order_use_balance));
		assertEquals("￥0.00", total());
		// The order count taken before submitting shows that exactly one order is stored.
		int before = server.getStore().orders.size();
		click(form.findViewById(R.id.btn_order_submit));
		waitUntil(() -> host.isFinishing());
		assertEquals(before + 1, server.getStore().orders.size());
		// pay_status 1 together with the toast shows the balance paid the whole order on the
		// server, without a payment screen.
		assertEquals("1", lastOrder().get("pay_status").getAsString());
		assertEquals("delivery", lastOrder().get("ship_type").getAsString());
		assertEquals("少放糖", lastOrder().get("buyer_msg").getAsString());
		assertEquals("44.00", server.getStore().users.get(0).get("money").getAsString());
		assertEquals(app.getString(R.string.ui_pay_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void balanceTurnedOffAgainKeepsThePayWay() throws Exception {
		openForm("1011", "2");
		deliver(0);
		click(form.findViewById(R.id.ll_same_to_userphone));
		click(form.findViewById(R.id.lay_order_use_balance));
		assertEquals("￥0.00", total());
		// The second click turns the balance off again, and the order must then fall back to the
		// weixin pay type and stay unpaid.
		click(form.findViewById(R.id.lay_order_use_balance));
		final int before = server.getStore().orders.size();
		click(form.findViewById(R.id.btn_order_submit));
		waitUntil(() -> server.getStore().orders.size() == before + 1);
		assertEquals("weixin", lastOrder().get("pay_type").getAsString());
		assertEquals("0", lastOrder().get("pay_status").getAsString());
	}

	@Test
	public void alipayWithPickupShopEndsUnpaid() throws Exception {
		openForm("1061", "1");
		// pickup is preselected: choose the shop in the shop chooser, then the time
		click(group(0, R.id.ll_get_store));
		// Clicking the shop row starts the shop chooser for a result; started() skips any other
		// screen the form launched.
		Intent chooserIntent = started(com.syvenex.common.CommFragmentActivityOld.class);
		final Activity chooser = Robolectric.buildActivity(com.syvenex.common.CommFragmentActivityOld.class, chooserIntent)
				.setup().get();
		final android.widget.ListView shops = findList(chooser.getWindow().getDecorView());
		// More than two children guarantees at least one shop row beyond the title rows.
		waitUntil(() -> shops.getChildCount() > 2);
		// the first shop row (title rows "nearby"/"more" take no clicks)
		int row = 0;
		// Title rows have no click listener, so the first row that has one is a shop.
		while (!shops.getChildAt(row).hasOnClickListeners()) {
			row++;
		}
		click(shops.getChildAt(row));
		shadowOf(form).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		chooseTime(group(0, R.id.ll_get_time));
		((EditText) form.findViewById(R.id.et_receiver_phone)).setText("13900000002");
		// Child 1 of the common pay row is the choice stored as alipay, as the pay_type assert
		// shows.
		click(((ViewGroup) form.findViewById(R.id.ll_default_common_type)).getChildAt(1));
		click(form.findViewById(R.id.btn_order_submit));
		waitUntil(() -> form.isFinishing());
		assertEquals(app.getString(R.string.ui_pay_cancel), ShadowToast.getTextOfLatestToast());
		assertEquals("0", lastOrder().get("pay_status").getAsString());
		assertEquals("shop", lastOrder().get("ship_type").getAsString());
		// Only the first four characters of the stored shop name are compared.
		assertEquals("茉莉甜品", lastOrder().get("take_shop_name").getAsString().substring(0, 4));
		assertEquals("alipay", lastOrder().get("pay_type").getAsString());
		// The app starts several activities after submit, so they are drained until the order list
		// appears; it must open on order_type 1.
		Intent list = shadowOf(app).getNextStartedActivity();
		while (list != null && !list.getComponent().getClassName().equals(OrderListActivity.class.getName())) {
			list = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(1, list.getIntExtra("order_type", -1));
	}


	@Test
	public void paidAccessoriesJoinTheTotalAndTheOrder() throws Exception {
		openForm("1011", "2");
		click(group(0, R.id.ll_charge_tips));
		Intent started = started(AccessoryActivity.class);
		final Activity accessories = Robolectric.buildActivity(AccessoryActivity.class, started).setup().get();
		final android.widget.ListView charges = accessories.findViewById(R.id.lv_access_list);
		// Accessory rows appear only after their list loads.
		waitUntil(() -> charges.getChildCount() > 0);
		click(charges.getChildAt(0).findViewById(R.id.btn_item_tableware_plus));
		click(accessories.findViewById(R.id.btn_accessories_sumbit));
		shadowOf(form).receiveResult(started, shadowOf(accessories).getResultCode(), shadowOf(accessories).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("￥258.00", total());
		deliver(0);
		click(form.findViewById(R.id.ll_same_to_userphone));
		click(form.findViewById(R.id.lay_order_use_balance));
		click(form.findViewById(R.id.btn_order_submit));
		waitUntil(() -> form.isFinishing());
		// The accessory's amount is stored on the order as charges_amount.
		assertEquals("2.00", lastOrder().get("charges_amount").getAsString());
		assertEquals("1", lastOrder().get("pay_status").getAsString());
	}

	@Test
	public void accessoryWithCentsKeepsItsFraction() throws Exception {
		openForm("1061", "1");
		String before = total();
		click(group(0, R.id.ll_charge_tips));
		Intent started = started(AccessoryActivity.class);
		final Activity accessories = Robolectric.buildActivity(AccessoryActivity.class, started).setup().get();
		final android.widget.ListView charges = accessories.findViewById(R.id.lv_access_list);
		waitUntil(() -> charges.getChildCount() > 0);
		// the ice bag costs 1.50
		click(charges.getChildAt(0).findViewById(R.id.btn_item_tableware_plus));
		assertEquals("￥1.50", ((TextView) accessories.findViewById(R.id.tv_extras_price)).getText().toString());
		click(accessories.findViewById(R.id.btn_accessories_sumbit));
		shadowOf(form).receiveResult(started, shadowOf(accessories).getResultCode(), shadowOf(accessories).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("￥1.50", ((TextView) group(0, R.id.tv_access_pay)).getText().toString());
		// BigDecimal keeps two decimals exactly, so a total of ￥48.00 becomes ￥49.50 with no float
		// rounding in the comparison.
		assertEquals("￥" + new java.math.BigDecimal(before.substring(1)).add(new java.math.BigDecimal("1.50")), total());
	}
}
