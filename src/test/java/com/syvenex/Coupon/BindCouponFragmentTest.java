/*
 * Binds coupon codes on the bind-coupon page opened from the Mine tab and checks the server's
 * userCoupons list. A valid code adds a fourth entry and opens a success page carrying its id. A
 * wrong code, a stored-value card code and an already-used code are refused by toast, and the list
 * stays at three. When the page is opened for a result, the bound id comes back in a
 * BindCouponResult with result code 7.
 */
package com.syvenex.Coupon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.privino.cake.LoggedInTest;
import com.privino.cake.R;
import com.privino.server.Store;
import com.ralririo.coupon.BindCouponResult;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BindCouponFragmentTest extends LoggedInTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Submits through the keyboard send action instead of the button, which exercises the editor
	 * action path.
	 */
	private void send(CommFragmentActivityOld page, String code) {
		EditText input = (EditText) page.findViewById(R.id.fh_bind_input_coupon_no);
		input.setText(code);
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	@Test
	public void aCodeBindsOnceAndOpensTheSuccessPage() throws Exception {
		logIn();
		CommFragmentActivityOld page = Robolectric.buildActivity(CommFragmentActivityOld.class,
				fromMine(R.id.lay_mine_bind_coupon)).setup().get();
		((EditText) page.findViewById(R.id.fh_bind_input_coupon_no)).setText("cake2016");
		page.findViewById(R.id.bind_send).performClick();
		waitUntil(() -> page.isFinishing());
		// The seed holds three user coupons, so the newly bound one is at index 3. Code cake2016
		// gives coupon_id 1.
		JsonObject bound = server.getStore().userCoupons.get(3);
		assertEquals("1", Store.s(bound, "coupon_id"));
		Intent success = shadowOf(app).getNextStartedActivity();
		// The success page's needid extra is the new user coupon's id.
		assertEquals(Store.s(bound, "id"), success.getStringExtra("needid"));
	}

	@Test
	public void aWrongOrUsedCodeIsRefused() throws Exception {
		logIn();
		Intent intent = fromMine(R.id.lay_mine_bind_coupon);
		CommFragmentActivityOld page = Robolectric.buildActivity(CommFragmentActivityOld.class, intent).setup().get();
		send(page, "NOPE");
		waitUntil(() -> "券码不存在".equals(ShadowToast.getTextOfLatestToast()));
		send(page, "CARD100"); // a stored-value card on the coupon page
		waitUntil(() -> "这是储值卡，请在余额中绑定".equals(ShadowToast.getTextOfLatestToast()));
		// Filling used_by on GIFT10 makes the next send take the already-bound path.
		Store.find(server.getStore().couponCodes, "code", "GIFT10").addProperty("used_by", ",1");
		send(page, "GIFT10");
		waitUntil(() -> "该券码已绑定".equals(ShadowToast.getTextOfLatestToast()));
		// None of the three attempts added a user coupon.
		assertEquals(3, server.getStore().userCoupons.size());
	}

	@Test
	public void openedFromTheCartTheResultGoesBackToIt() throws Exception {
		logIn();
		CommFragmentActivityOld cart = Robolectric.buildActivity(CommFragmentActivityOld.class,
				fromMine(R.id.lay_mine_bind_coupon)).setup().get();
		// Opens the bind page for a result from the host activity. The last argument, 7, is the
		// result code the page returns.
		CommFragmentActivityOld.startWodeBindPageForResult(cart, 10, 100, 7);
		CommFragmentActivityOld page = Robolectric.buildActivity(CommFragmentActivityOld.class,
				shadowOf(cart).getNextStartedActivityForResult().intent).setup().get();
		send(page, "GIFT10");
		waitUntil(() -> page.isFinishing());
		assertEquals(7, shadowOf(page).getResultCode());
		// The result's needId matches the id of the user coupon just bound at index 3.
		BindCouponResult result = (BindCouponResult) shadowOf(page).getResultIntent().getSerializableExtra("result");
		assertEquals(Store.s(server.getStore().userCoupons.get(3), "id"), result.needId);
	}
}
