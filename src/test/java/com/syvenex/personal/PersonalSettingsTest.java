/*
 * Covers the personal settings screen with a session written directly rather than through login.
 * signIn registers a token for the seeded user in the server store and stores the same token, user
 * name and login type in AppPrefs. settings launches from a bare activity through
 * startMyOneselfSet and builds the recorded intent. Each test follows one entry to its page and
 * checks the store's user object or its token map.
 */
package com.syvenex.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.privino.server.Store;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Personal settings: edit profile, change password, log out. */
public class PersonalSettingsTest extends ShopTestBase {
	/**
	 * This is the store's own user object, so writes made by the server show up on it and the
	 * assertions read it directly.
	 */
	private JsonObject user;

	@Before
	public void signIn() {
		user = Store.find(server.getStore().users, "username", "13800000001");
		// The key must equal the token put into AppPrefs below, or requests would not resolve to
		// this user.
		server.getStore().tokens.put("tok-1", user);
		AppPrefs p = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
		p.setToken("tok-1");
		p.setUserName("13800000001");
		p.setLoginType(0);
	}

	private CommFragmentActivityOld started(Activity from) {
		// Builds the activity that `from` last started; the intent is consumed by
		// getNextStartedActivity.
		return Robolectric.buildActivity(CommFragmentActivityOld.class, shadowOf(from).getNextStartedActivity()).setup()
				.get();
	}

	private CommFragmentActivityOld settings() {
		// A plain Activity serves as the launcher that startMyOneselfSet starts from.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		CommFragmentActivityOld.startMyOneselfSet(from);
		return started(from);
	}

	@Test
	public void logoutEndsTheSessionOnTheServer() throws Exception {
		final CommFragmentActivityOld a = settings();
		a.findViewById(R.id.lay_per_set_logout).performClick();
		// Logout is asynchronous, and the activity finishing marks it done. After that the local
		// token is "" and the server no longer holds "tok-1".
		waitUntil(() -> a.isFinishing());
		assertEquals("", AppPrefs.getInstance(a).getToken());
		assertFalse(server.getStore().tokens.containsKey("tok-1"));
	}

	@Test
	public void editProfileSavesTheName() throws Exception {
		final CommFragmentActivityOld a = settings();
		// The click is repeated on each poll until a start is recorded, so a click made before the
		// screen is ready does not stall the test. peek leaves the intent in place for started to
		// take.
		waitUntil(() -> {
			a.findViewById(R.id.lay_per_set_click_personal).performClick();
			return shadowOf(a).peekNextStartedActivity() != null;
		});
		final CommFragmentActivityOld edit = started(a);
		// The name field is prefilled with the user's current name.
		assertEquals("王小明", ((EditText) edit.findViewById(R.id.et_edit_info_name)).getText().toString());
		((EditText) edit.findViewById(R.id.et_edit_info_name)).setText("王大明");
		edit.findViewById(R.id.tv_edit_info_save).performClick();
		waitUntil(() -> edit.isFinishing());
		assertEquals("王大明", user.get("name").getAsString());
	}

	@Test
	public void changePasswordTakesEffectAndRefusesBadInput() throws Exception {
		CommFragmentActivityOld a = settings();
		a.findViewById(R.id.lay_per_set_click_repwd).performClick();
		final CommFragmentActivityOld c = started(a);
		((EditText) c.findViewById(R.id.newpw)).setText("abc");
		// "abc" has three characters, below the six the rule requires, so the length toast shows
		// and nothing is sent.
		c.findViewById(R.id.savebutton).performClick();
		assertEquals("密码应为6-20位的字母，数字或组合", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.newpw)).setText("newpw88");
		((EditText) c.findViewById(R.id.affirmpw)).setText("newpw89");
		c.findViewById(R.id.savebutton).performClick();
		// A confirmation that differs from the new password gives the mismatch toast.
		assertEquals("确认密码与新密码不一致,请重新填写", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.affirmpw)).setText("newpw88");
		c.findViewById(R.id.savebutton).performClick();
		// Only the matching pair reaches the server. The page then finishes, and the store's
		// password is the new one.
		waitUntil(() -> c.isFinishing());
		assertEquals("newpw88", user.get("password").getAsString());
	}
}
