/*
 * Checks the cart's rules through CartTestBase. With no session the cart shows a login dialog
 * whose positive button starts LoginActivity. A plus over stock keeps the old quantity, and
 * checkout must pair each spec with its rule and quantity in selection order. An empty selection
 * keeps checkout disabled, and deleting the last item shows the empty layout and zeroes the cart
 * count.
 */
package com.ralririo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart's rules: the login gate, stock errors, selection pairing, empty selection, the last item. */
public class CartRulesTest extends CartTestBase {

	@Test
	public void loggedOutCartAsksToLogIn() throws Exception {
		// login is not called, so there is no token and the cart must ask for a login first.
		openCartPage();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您需要登录！", shadowOf(dialog).getMessage().toString());
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void quantityOverStockKeepsTheOldQuantity() throws Exception {
		login(server);
		// The test takes 20 pieces of 1021 to be the stock limit, so a plus is refused with the
		// stock toast and the quantity stays 20 both on screen and on the server.
		server.getStore().cart("1").put("1021", 20);
		final ListView list = openCartPage();
		click(activity.findViewById(R.id.lay_title_bar_right));
		click(item(list, 0, 0, R.id.btn_item_cart_plus));
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("20", ((TextView) item(list, 0, 0, R.id.tv_item_cart_quantity)).getText().toString());
		assertEquals(Integer.valueOf(20), server.getStore().cart("1").get("1021"));
	}

	@Test
	public void groupSelectedAfterOneItemKeepsRuleAndSpecPaired() throws Exception {
		login(server);
		server.getStore().cart("1").put("1011", 1);
		server.getStore().cart("1").put("1021", 1);
		server.getStore().cart("1").put("1061", 1);
		ListView list = openCartPage();
		// Selects the second product of the first group first, then each group's rule selector, so
		// the selection is built out of order.
		click(item(list, 0, 1, R.id.iv_item_cart_selector_p));
		click(list.getChildAt(0).findViewById(R.id.iv_item_cart_selector_rule));
		click(list.getChildAt(1).findViewById(R.id.iv_item_cart_selector_rule));
		click(activity.findViewById(R.id.btn_cart_jiesuan));
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		CommFragmentActivity form = Robolectric.buildActivity(CommFragmentActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		Bundle args = form.getSupportFragmentManager().findFragmentById(android.R.id.content).getArguments();
		// The three comma-joined lists must line up by position: 1061 goes with rule 3 and
		// quantity 1, the others with rule 1.
		assertEquals("1011,1021,1061", args.getString("spec_id"));
		assertEquals("1,1,3", args.getString("rule_id"));
		assertEquals("1,1,1", args.getString("quantity"));
	}

	@Test
	public void nothingSelectedCannotCheckOut() throws Exception {
		login(server);
		server.getStore().cart("1").put("1011", 1);
		openCartPage();
		assertFalse(activity.findViewById(R.id.btn_cart_jiesuan).isEnabled());
		// Select all twice turns everything on and then off again, leaving checkout disabled and
		// the total at zero.
		click(activity.findViewById(R.id.tv_cart_selector_all));
		click(activity.findViewById(R.id.tv_cart_selector_all));
		assertFalse(activity.findViewById(R.id.btn_cart_jiesuan).isEnabled());
		assertEquals("￥0.00", text(R.id.tv_all_price));
	}

	@Test
	public void deletingTheLastItemShowsTheEmptyCart() throws Exception {
		login(server);
		server.getStore().cart("1").put("1061", 2);
		ListView list = openCartPage();
		((ListView) list.getChildAt(0).findViewById(R.id.lv_item_cart)).getChildAt(0).performLongClick();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		waitUntil(() -> activity.findViewById(R.id.lay_cart_empty).isShown());
		assertTrue(server.getStore().cart("1").isEmpty());
		assertEquals(0, AppPrefs.getInstance(activity).getCartCount());
	}
}
