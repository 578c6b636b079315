/*
 * Opens the order detail page for seeded orders "1", "2" and "3" through startOrderInfoPage, waits
 * for the order info to bind, then taps the buttons each status offers. Outcomes are checked
 * either on the server store's status fields or on the first fragment of the next started
 * CommFragmentActivity. text returns an empty string for a missing view, tap refuses hidden
 * controls, and started builds the next recorded activity. The page field is set by open and read
 * by every helper that looks up a view.
 */
package com.syvenex.orderInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.privino.cake.LoggedInTest;
import com.privino.cake.R;
import com.privino.server.Store;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommWebFragment;
import com.ralririo.ui.order.ChargesFragment;
import com.ralririo.ui.other.PayFragment;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class OrderInfoFragmentTest extends LoggedInTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private CommFragmentActivityOld page;

	/** Opens the detail page as an order row does and waits for order?action=info. */
	private void open(String orderId) throws Exception {
		logIn();
		CommFragmentActivityOld.startOrderInfoPage(app, null, orderId);
		page = Robolectric.buildActivity(CommFragmentActivityOld.class, shadowOf(app).getNextStartedActivity()).setup()
				.get();
		// Waiting for the order number, not just the layout, confirms that the info response has
		// been bound to the views.
		waitUntil(() -> text(R.id.tv_order_info_no).contains("20160608"));
	}

	private String text(int id) {
		View v = page.findViewById(id);
		// Returns "" for a missing view, so waitUntil can poll before the layout holds the id
		// instead of throwing.
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	/** Taps a control as a user does: only one that is on screen. */
	private void tap(int id) {
		// Checking isShown first makes the test fail when the button is hidden for this status,
		// which performClick alone would not catch.
		assertTrue(page.findViewById(id).isShown());
		page.findViewById(id).performClick();
	}

	private Fragment started() {
		// getNextStartedActivity removes the intent it returns, so each call must follow exactly
		// one start.
		Intent next = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(CommFragmentActivity.class, next).setup().get().getSupportFragmentManager()
				.getFragments().get(0);
	}

	private String serverStatus(String id) {
		return Store.s(Store.find(server.getStore().orders, "id", id), "status");
	}

	@Test
	public void detailShowsAmountsChargesDiyImagesAndInsurance() throws Exception {
		open("1");
		assertEquals("133.00", text(R.id.order_final_amount));
		assertEquals("5.00", text(R.id.pay_money_charge));
		// Order "1" carries one DIY image in its grid.
		assertEquals(1, ((android.widget.GridView) page.findViewById(R.id.gv_order_info_diy)).getAdapter().getCount());
		page.findViewById(R.id.lay_order_info_charges).performClick();
		assertTrue(started() instanceof ChargesFragment);
		// The title bar's right control opens the insurance web page, whose url argument is
		// checked below.
		page.findViewById(R.id.fh_page_title_right).performClick();
		Fragment web = started();
		assertTrue(web instanceof CommWebFragment);
		assertTrue(web.getArguments().getString("url").contains("/apph5/insurance/order_insurance"));
	}

	@Test
	public void cancelAnUnpaidOrderCancelsItAndDoesNotFinishIt() throws Exception {
		open("1");
		page.findViewById(R.id.left_button).performClick();
		// Cancelling sets the server status to "3". pay_status must stay "0" afterwards.
		waitUntil(() -> serverStatus("1").equals("3"));
		waitUntil(() -> text(R.id.tv_order_info_status).equals(app.getString(R.string.order_info_cancel_complete)));
		assertEquals("0", Store.s(Store.find(server.getStore().orders, "id", "1"), "pay_status"));
	}

	@Test
	public void confirmReceiptOfAShippedOrderFinishesIt() throws Exception {
		open("2");
		assertEquals(app.getString(R.string.order_info_confirmfinish), text(R.id.right_button_textView));
		tap(R.id.right_button);
		// The confirm-receipt request is sent only after the dialog's OK button is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.btOK).performClick();
		// Status "2" on the server is followed by the status line switching to the add-comment
		// description.
		waitUntil(() -> serverStatus("2").equals("2"));
		waitUntil(() -> text(R.id.tv_order_info_status).equals(app.getString(R.string.order_info_addcomment_des)));
	}

	@Test
	public void reviewAFinishedOrderFromItsDetail() throws Exception {
		open("3");
		assertEquals(app.getString(R.string.order_info_addcomment), text(R.id.right_button_textView));
		tap(R.id.right_button);
		CommFragmentActivityOld review = Robolectric.buildActivity(CommFragmentActivityOld.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// The review page built from the recorded intent lists one row for this single order.
		assertEquals(1, ((android.widget.ListView) review.findViewById(R.id.evaluate_list)).getAdapter().getCount());
	}

	@Test
	public void payOpensThePayPageForThisOrder() throws Exception {
		open("1");
		// For an unpaid order, the status text and the right button both show the pay strings
		// before the tap.
		assertEquals(app.getString(R.string.order_info_pay_des), text(R.id.tv_order_info_status));
		assertEquals(app.getString(R.string.order_info_pay), text(R.id.right_button_textView));
		tap(R.id.right_button);
		assertTrue(started() instanceof PayFragment);
	}
}
