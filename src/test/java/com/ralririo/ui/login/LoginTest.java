/*
 * Drives the login screen in Robolectric against the test server from ShopTestBase, covering
 * password, SMS-code and QQ logins, the input checks and recreation. Each test builds a plain
 * Activity and calls LoginActivity.launchLogin on it, then builds LoginActivity from the intent
 * captured on that caller's shadow. It then types into the phone and password fields and clicks
 * the login button. Success is judged by the activity finishing and by the token saved in AppPrefs
 * being a key of the server store's tokens map; a refusal is judged by the latest toast and an
 * empty saved token.
 */
package com.ralririo.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.ralririo.ui.main.MainActivity;
import com.ralririo.ui.main.MineFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ShopTestBase {
	/**
	 * The password test expects the server to accept this number with "cake123"; RegisterTest's
	 * OLD is the same number.
	 */
	static final String PHONE = "13800000001";

	/**
	 * launchLogin only records the start request on the caller's shadow, so the login screen
	 * exists only once Robolectric builds it from that captured intent, carrying whatever extras
	 * the launcher put in.
	 */
	private LoginActivity open() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		LoginActivity.launchLogin(from);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/**
	 * The SMS test also uses this helper to type the code, which goes into the same
	 * et_login_password field.
	 */
	private void type(LoginActivity a, String phone, String password) {
		((EditText) a.findViewById(R.id.et_login_phone)).setText(phone);
		((EditText) a.findViewById(R.id.et_login_password)).setText(password);
	}

	/**
	 * The assertions read the session the login screen saved through AppPrefs for the application
	 * context.
	 */
	private AppPrefs prefs() {
		return AppPrefs.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void passwordLoginStoresTheSessionAndResumesTheMineShortcut() throws Exception {
		// Set before the screen opens; the test expects a successful login with this flag set to
		// leave MineFragment.fromLogin true.
		MainActivity.sMineSet = "1";
		final LoginActivity a = open();
		type(a, PHONE, "cake123");
		a.findViewById(R.id.lay_login_login).performClick();
		waitUntil(() -> a.isFinishing());
		// The saved token must map, in the server's tokens, to a user whose username is PHONE, so
		// the client kept exactly what the server issued.
		assertEquals(PHONE, server.getStore().tokens.get(prefs().getToken()).get("username").getAsString());
		// A password login leaves login type 0 (the QQ test expects 3), and the password
		// preference is expected to stay empty.
		assertEquals(0, prefs().getLoginType());
		assertEquals("", prefs().getPassword());
		assertTrue(MineFragment.fromLogin);
	}

	@Test
	public void rotatingTheLoginScreenKeepsASingleForm() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		LoginActivity.launchLogin(from);
		// recreate() destroys and rebuilds the activity as a rotation does; a single child under
		// the content view shows the form was not added a second time.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, shadowOf(from).getNextStartedActivity())
				.setup().recreate().get();
		assertEquals(1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		final LoginActivity a = open();
		type(a, PHONE, "wrong1");
		a.findViewById(R.id.lay_login_login).performClick();
		// The refusal arrives asynchronously, so the test waits for its toast before checking that
		// no token was saved and the screen is still open.
		waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", prefs().getToken());
		assertTrue(!a.isFinishing());
	}

	@Test
	public void smsLoginNeedsTheCodeTheServerSent() throws Exception {
		final LoginActivity a = open();
		// Switches to the dynamic-code tab before asking the server for a code.
		a.findViewById(R.id.lay_login_tab_dynamic).performClick();
		type(a, PHONE, "");
		a.findViewById(R.id.lay_login_dynamic_get).performClick();
		// The code is sent asynchronously; lastVcode for purpose "login" stays null until the
		// server has recorded one.
		waitUntil(() -> server.lastVcode("login", PHONE) != null);
		// Chooses a code that surely differs from the real one: if the server sent 000000 the test
		// types 111111, otherwise 000000.
		type(a, PHONE, "000000".equals(server.lastVcode("login", PHONE)) ? "111111" : "000000");
		a.findViewById(R.id.lay_login_login).performClick();
		waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", prefs().getToken());
		// The real code is then typed into the same field and the login must succeed.
		type(a, PHONE, server.lastVcode("login", PHONE));
		a.findViewById(R.id.lay_login_login).performClick();
		waitUntil(() -> a.isFinishing());
		assertTrue(server.getStore().tokens.containsKey(prefs().getToken()));
	}

	@Test
	public void emptyFieldsAndUntickedTermsSendNothing() throws Exception {
		LoginActivity a = open();
		// The checks run in order: an empty phone gives the phone hint, an empty password gives
		// the password hint, and only then is the terms box checked.
		a.findViewById(R.id.lay_login_login).performClick();
		assertEquals(a.getString(R.string.ui_login_phone_hint), ShadowToast.getTextOfLatestToast());
		type(a, PHONE, "");
		a.findViewById(R.id.lay_login_login).performClick();
		assertEquals(a.getString(R.string.ui_login_password_hint), ShadowToast.getTextOfLatestToast());
		type(a, PHONE, "cake123");
		// One click on the agree box is expected to untick it, after which both the login button
		// and the QQ button show the terms toast.
		a.findViewById(R.id.iv_set_pwd_agree).performClick();
		a.findViewById(R.id.lay_login_login).performClick();
		assertEquals(a.getString(R.string.ui_setpwd_service_tips), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.lay_login_qq).performClick();
		assertEquals(a.getString(R.string.ui_setpwd_service_tips), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getToken());
	}

	@Test
	public void qqAnswerLogsInThroughThirdLogin() throws Exception {
		final LoginActivity a = open();
		a.findViewById(R.id.lay_login_qq).performClick();
		// With no QQ client answering, clicking QQ ends in the cancel toast, so the test then
		// hands the fragment the QQ reply itself.
		assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
		LoginFragment f = (LoginFragment) a.getSupportFragmentManager().findFragmentByTag("fragment");
		// The cast to Object picks the onComplete(Object) overload that takes the QQ JSON answer.
		f.onComplete((Object) new JSONObject().put("access_token", "qq-token-1").put("openid", "qq-open-1"));
		waitUntil(() -> a.isFinishing());
		assertEquals(3, prefs().getLoginType());
		// The server is expected to name a QQ user "qq_" plus the access token, so "qq-token-1"
		// gives "qq_qq-token-1".
		assertEquals("qq_qq-token-1", server.getStore().tokens.get(prefs().getToken()).get("username").getAsString());
	}
}
