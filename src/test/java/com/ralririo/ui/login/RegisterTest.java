/*
 * Exercises registration, password reset and phone binding, each of which opens the verify-phone
 * screen and, after the SMS request, a second LoginActivity for setting the password. verify fills
 * in the phone and the picture code read straight from the server store's imageCodes, clicks "get
 * SMS" and builds the next screen from the captured intent. setPassword types the password twice
 * plus the latest SMS code the server recorded for a purpose, then waits for the screen to finish.
 * Tests then check the server's users and the session in AppPrefs, while refusals walks the error
 * cases on the same two screens.
 */
package com.ralririo.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.privino.server.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register, reset the password and bind a phone: VerifyPhoneFragment, then SetPwdFragment. */
public class RegisterTest extends ShopTestBase {
	/**
	 * NEW is expected to have no account at the start and OLD to have one, which is why
	 * registering OLD is refused as existing.
	 */
	static final String NEW = "13900000009", OLD = "13800000001";

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The verify screen with phone and picture code typed, after "get SMS": the started set-password screen. */
	private LoginActivity verify(Activity verify, String phone) throws Exception {
		// The picture code arrives asynchronously; the test takes the first stored value, which
		// matches only while the store holds one code.
		waitUntil(() -> !server.getStore().imageCodes.isEmpty());
		type(verify, R.id.et_verify_phone, phone);
		type(verify, R.id.et_verify_icode, server.getStore().imageCodes.values().iterator().next());
		verify.findViewById(R.id.lay_verify_get_sms).performClick();
		// peekNextStartedActivity leaves the intent in place, so the following
		// getNextStartedActivity can still take it.
		waitUntil(() -> shadowOf(verify).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(verify).getNextStartedActivity()).setup().get();
	}

	private LoginActivity start(Activity from) {
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private Activity caller() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The type argument is the SMS purpose key the server files codes under: "reg", "find" or
	 * "bind", matching the launcher the test used.
	 */
	private void setPassword(final LoginActivity set, String phone, String type, String pwd) throws Exception {
		type(set, R.id.et_set_pwd_password, pwd);
		type(set, R.id.et_set_pwd_confirm, pwd);
		type(set, R.id.et_set_pwd_vcode, server.lastVcode(type, phone));
		set.findViewById(R.id.lay_set_pwd_done).performClick();
		waitUntil(() -> set.isFinishing());
	}

	@Test
	public void registerANewPhoneLogsIn() throws Exception {
		Activity from = caller();
		LoginActivity.launchRegister(from);
		LoginActivity set = verify(start(from), NEW);
		setPassword(set, NEW, "reg", "abc123");
		JsonObject u = Store.find(server.getStore().users, "username", NEW);
		assertEquals("abc123", u.get("password").getAsString());
		// Identity comparison: the new token must map to the very JsonObject in users, so the
		// session belongs to the newly created user.
		assertTrue(server.getStore().tokens.get(AppPrefs.getInstance(set).getToken()) == u);
	}

	@Test
	public void resetPasswordTakesEffectOnTheServer() throws Exception {
		Activity from = caller();
		LoginActivity.launchFind(from);
		LoginActivity set = verify(start(from), OLD);
		setPassword(set, OLD, "find", "new456");
		assertEquals("new456", Store.find(server.getStore().users, "username", OLD).get("password").getAsString());
		// A reset changes the server password but does not log in, so the saved token stays empty.
		assertEquals("", AppPrefs.getInstance(set).getToken());
	}

	@Test
	public void bindPhoneToAQqAccount() throws Exception {
		Activity from = caller();
		LoginActivity.launchLogin(from);
		// A QQ login comes first so there is a QQ account for the later bind to attach the phone
		// to.
		final LoginActivity login = start(from);
		((LoginFragment) login.getSupportFragmentManager().findFragmentByTag("fragment"))
				.onComplete((Object) new JSONObject().put("access_token", "qq-9").put("openid", "o"));
		waitUntil(() -> login.isFinishing());
		LoginActivity.launchBind(from, null);
		LoginActivity set = verify(start(from), NEW);
		setPassword(set, NEW, "bind", "bind123");
		// After binding, the QQ user carries NEW as mobile_phone, "qq" in bind_types and the
		// chosen password, and the client stores NEW as user name with QQ bind status 1.
		JsonObject u = Store.find(server.getStore().users, "mobile_phone", NEW);
		assertEquals("qq", u.get("bind_types").getAsString());
		assertEquals("bind123", u.get("password").getAsString());
		assertEquals(NEW, AppPrefs.getInstance(set).getUserName());
		assertEquals(1, AppPrefs.getInstance(set).getQqBindStatus());
	}

	@Test
	public void refusals() throws Exception {
		Activity from = caller();
		LoginActivity.launchRegister(from);
		final LoginActivity verify = start(from);
		type(verify, R.id.et_verify_phone, NEW);
		// With no picture code typed, the click gives the hint toast at once, so no wait is
		// needed.
		verify.findViewById(R.id.lay_verify_get_sms).performClick();
		assertEquals(verify.getString(R.string.ui_verify_icode_hint), ShadowToast.getTextOfLatestToast());
		waitUntil(() -> !server.getStore().imageCodes.isEmpty());
		// "zzzz" is taken to differ from any stored picture code, so the server answers with the
		// wrong-code toast.
		type(verify, R.id.et_verify_icode, "zzzz");
		verify.findViewById(R.id.lay_verify_get_sms).performClick();
		waitUntil(() -> verify.getString(R.string.ui_verify_icode_wrong).equals(ShadowToast.getTextOfLatestToast()));
		// OLD already has an account, so a correct picture code for it still ends in the exists
		// toast.
		type(verify, R.id.et_verify_phone, OLD);
		LoginActivity set = null;
		waitUntil(() -> !server.getStore().imageCodes.isEmpty());
		type(verify, R.id.et_verify_icode, server.getStore().imageCodes.values().iterator().next());
		verify.findViewById(R.id.lay_verify_get_sms).performClick();
		waitUntil(() -> verify.getString(R.string.ui_verify_exist).equals(ShadowToast.getTextOfLatestToast()));
		// Only a new number passes the verify screen; verify waits for a picture code again before
		// typing it.
		set = verify(verify, NEW);
		final LoginActivity s = set;
		type(s, R.id.et_set_pwd_password, "abc123");
		// A confirm that differs from the password is refused on the spot, before any server call.
		type(s, R.id.et_set_pwd_confirm, "abc124");
		s.findViewById(R.id.lay_set_pwd_done).performClick();
		assertEquals(s.getString(R.string.ui_setpwd_inconsistent), ShadowToast.getTextOfLatestToast());
		type(s, R.id.et_set_pwd_confirm, "abc123");
		// Prefixing "x" makes the typed code differ from the real one.
		type(s, R.id.et_set_pwd_vcode, "x" + server.lastVcode("reg", NEW));
		// Unticking the terms is checked before the code, and after re-ticking it the server
		// rejects the bad code.
		s.findViewById(R.id.iv_set_pwd_agree).performClick();
		s.findViewById(R.id.lay_set_pwd_done).performClick();
		assertEquals(s.getString(R.string.ui_setpwd_service_tips), ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.iv_set_pwd_agree).performClick();
		s.findViewById(R.id.lay_set_pwd_done).performClick();
		waitUntil(() -> s.getString(R.string.ui_setpwd_vcode_wrong).equals(ShadowToast.getTextOfLatestToast()));
		// No account may exist for NEW after all these refusals.
		assertEquals(null, Store.find(server.getStore().users, "username", NEW));
	}
}
