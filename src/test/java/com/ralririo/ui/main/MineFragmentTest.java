package com.ralririo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.privino.server.Store;
import com.ralririo.ui.login.LoginActivity;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab: account summary from member.info, login-gated shortcuts resumed after login. */
public class MineFragmentTest extends ShopTestBase {

	private ActivityController<MainActivity> mineTab() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("mineset", "myonly");
		return Robolectric.buildActivity(MainActivity.class, i).setup();
	}

	private AppPrefs prefs() {
		return AppPrefs.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void summaryShowsTheSignedInAccount() throws Exception {
		server.getStore().tokens.put("tok-1", Store.find(server.getStore().users, "username", "13800000001"));
		prefs().setToken("tok-1");
		final MainActivity a = mineTab().get();
		final TextView balance = a.findViewById(R.id.tv_mine_balance);
		waitUntil(() -> balance.getText().toString().contains("320.00"));
		assertEquals("王小明", ((TextView) a.findViewById(R.id.tv_mine_user_name)).getText().toString());
		assertEquals("1500", ((TextView) a.findViewById(R.id.tv_mine_jifen)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.lay_mine_login).getVisibility());
	}

	/** Logged out: taps the row, logs in on the screen that opens, comes back; gives the screen then started. */
	private Intent afterLogin(int row) throws Exception {
		ActivityController<MainActivity> c = mineTab();
		MainActivity a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.lay_mine_login).getVisibility());
		a.findViewById(row).performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		final LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) l.findViewById(R.id.et_login_phone)).setText("13800000001");
		((EditText) l.findViewById(R.id.et_login_password)).setText("cake123");
		l.findViewById(R.id.lay_login_login).performClick();
		waitUntil(() -> l.isFinishing());
		c.pause().resume();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void shortcutAsksForLoginThenOpensItsScreen() throws Exception {
		Intent next = afterLogin(R.id.lay_mine_address);
		assertEquals(CommFragmentActivityOld.class.getName(), next.getComponent().getClassName());
		assertEquals("CommFragmentActivityaddressList", next.getAction());
	}

	@Test
	public void pointsRowOpensThePointsWalletAfterLogin() throws Exception {
		Intent next = afterLogin(R.id.lay_mine_jifen);
		assertEquals("CommFragmentActivitymembercoupons", next.getAction());
		assertEquals(40, next.getIntExtra("type", 0));
	}

	@Test
	public void expiredSessionIsClearedWithANotice() throws Exception {
		prefs().setToken("gone");
		final MainActivity a = mineTab().get();
		waitUntil(() -> a.getString(R.string.ui_mine_login_info_invalid).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", prefs().getToken());
	}
}
