/*
 * Drives the account-binding screen end to end under Robolectric against the test server from
 * ShopTestBase. Each test first logs in, by phone and password or through the QQ login path, then
 * reaches the accounts page through personal settings. It binds and unbinds QQ there, checking the
 * status text, the toasts and the stored user's bind_types field. The QQ answer is handed in by
 * calling onComplete on the hosting fragment directly.
 */
package com.ralririo.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.privino.server.Store;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.ui.login.LoginFragment;
import com.syvenex.common.CommFragmentActivityOld;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal settings → account bindings: bind and unbind QQ (the QQ stand-in answers cancelled; its answer is handed in). */
public class AccountsFragmentTest extends ShopTestBase {

	/**
	 * Starts login the way the app does, from a throwaway host activity, then builds LoginActivity
	 * from the intent that launchLogin queued, so the screen gets the same extras a real launch
	 * gives it.
	 */
	private LoginActivity login() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		LoginActivity.launchLogin(from);
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/**
	 * Follows the real navigation: startMyOneselfSet opens personal settings, a click on its
	 * accounts row queues the next intent, and that intent builds the CommFragmentActivity hosting
	 * the accounts fragment.
	 */
	private CommFragmentActivity accounts() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		CommFragmentActivityOld.startMyOneselfSet(from);
		Activity settings = Robolectric.buildActivity(CommFragmentActivityOld.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
		settings.findViewById(R.id.lay_per_set_click_accounts).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		return Robolectric.buildActivity(CommFragmentActivity.class, intent).setup().get();
	}

	private String qqStatus(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_accounts_qq_status)).getText().toString();
	}

	/**
	 * While QQ is bound, tapping its row opens a confirm dialog. OK is pressed on whichever dialog
	 * opened last, so no other dialog may open between the tap and the press.
	 */
	private void confirmUnbind(Activity a) {
		a.findViewById(R.id.lay_accounts_qq).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btOK).performClick();
	}

	@Test
	public void qqIsBoundThenUnboundOnTheServer() throws Exception {
		final LoginActivity l = login();
		((EditText) l.findViewById(R.id.et_login_phone)).setText("13800000001");
		((EditText) l.findViewById(R.id.et_login_password)).setText("cake123");
		l.findViewById(R.id.lay_login_login).performClick();
		// Login answers asynchronously, and the activity finishing is the sign that the round trip
		// completed.
		waitUntil(() -> l.isFinishing());
		// The test reads bind_types from this same object after each change, so it depends on
		// getting the stored user back rather than a copy.
		final JsonObject user = Store.find(server.getStore().users, "username", "13800000001");
		final CommFragmentActivity a = accounts();
		assertEquals("未绑定", qqStatus(a));
		a.findViewById(R.id.lay_accounts_qq).performClick();
		// The tap goes through the QQ SDK path first, and that path answers cancelled. The bind
		// itself is then done by passing a token answer to onComplete.
		assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
		// Only the accounts fragment is hosted, so it is at index 0. The cast to Object picks the
		// onComplete overload that takes Object.
		Fragment f = a.getSupportFragmentManager().getFragments().get(0);
		((AccountsFragment) f).onComplete((Object) new JSONObject().put("access_token", "qq-bind-1").put("openid", "o1"));
		waitUntil(() -> "已绑定".equals(qqStatus(a)));
		assertTrue(Store.s(user, "bind_types").contains("qq"));
		// Unbinding is allowed here because the phone login remains a way to sign in.
		confirmUnbind(a);
		waitUntil(() -> "未绑定".equals(qqStatus(a)));
		assertEquals("已解除绑定", ShadowToast.getTextOfLatestToast());
		assertFalse(Store.s(user, "bind_types").contains("qq"));
	}

	@Test
	public void theOnlyWayToLogInCannotBeUnbound() throws Exception {
		final LoginActivity l = login();
		// Logging in only through QQ makes a user named qq_ plus the access token, qq_qq-only-1,
		// whose sole bind type is qq.
		l.findViewById(R.id.lay_login_qq).performClick();
		LoginFragment lf = (LoginFragment) l.getSupportFragmentManager().findFragmentByTag("fragment");
		lf.onComplete((Object) new JSONObject().put("access_token", "qq-only-1").put("openid", "o2"));
		waitUntil(() -> l.isFinishing());
		CommFragmentActivity a = accounts();
		assertEquals("已绑定", qqStatus(a));
		confirmUnbind(a);
		// With QQ as the only login method the unbind is refused. The final check shows bind_types
		// is still exactly "qq".
		assertEquals("至少保留一种登录方式，无法解除绑定", ShadowToast.getTextOfLatestToast());
		assertEquals("qq", Store.s(Store.find(server.getStore().users, "username", "qq_qq-only-1"), "bind_types"));
	}
}
