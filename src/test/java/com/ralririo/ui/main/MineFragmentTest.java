/*
 * Tests of the Mine tab backed by the test server's store, where tokens map to stored users.
 * mineTab opens MainActivity straight on the mine tab without saving a city; afterLogin starts
 * logged out, taps a login-gated row, logs in on the LoginActivity that opens, cycles the main
 * activity through pause and resume, and returns the next screen started. Other tests set a token
 * first to check the account summary, the handling of an unknown token and a retried avatar
 * download.
 */
package com.ralririo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.privino.server.ShopServer;
import com.privino.server.Store;
import com.ralririo.ui.login.LoginActivity;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The Mine tab: account summary from member.info, login-gated shortcuts resumed after login. */
public class MineFragmentTest extends ShopTestBase {

	private ActivityController<MainActivity> mineTab() {
		// The intent is built by hand rather than through MainActivity.launch, and myonly makes
		// the mine tab the first one shown.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("mineset", "myonly");
		return Robolectric.buildActivity(MainActivity.class, i).setup();
	}

	private AppPrefs prefs() {
		return AppPrefs.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void summaryShowsTheSignedInAccount() throws Exception {
		// Token tok-1 maps to the stored user whose username is 13800000001; the name, the balance
		// of 320.00 and the 1500 points shown come from that record.
		server.getStore().tokens.put("tok-1", Store.find(server.getStore().users, "username", "13800000001"));
		prefs().setToken("tok-1");
		final MainActivity a = mineTab().get();
		final TextView balance = a.findViewById(R.id.tv_mine_balance);
		// The summary is filled asynchronously, so the other fields are checked only after the
		// balance has appeared.
		waitUntil(() -> balance.getText().toString().contains("320.00"));
		assertEquals("王小明", ((TextView) a.findViewById(R.id.tv_mine_user_name)).getText().toString());
		assertEquals("1500", ((TextView) a.findViewById(R.id.tv_mine_jifen)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.lay_mine_login).getVisibility());
	}

	/** Logged out: taps the row, logs in on the screen that opens, comes back; gives the screen then started. */
	private Intent afterLogin(int row) throws Exception {
		ActivityController<MainActivity> c = mineTab();
		MainActivity a = c.get();
		// No token is set here, so the login prompt must be showing before the row is tapped.
		assertEquals(View.VISIBLE, a.findViewById(R.id.lay_mine_login).getVisibility());
		a.findViewById(row).performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		final LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) l.findViewById(R.id.et_login_phone)).setText("13800000001");
		((EditText) l.findViewById(R.id.et_login_password)).setText("cake123");
		l.findViewById(R.id.lay_login_login).performClick();
		// Login runs asynchronously and the login screen finishes itself once it succeeds.
		waitUntil(() -> l.isFinishing());
		// Pausing and resuming the main activity mimics returning from the login screen, after
		// which it starts the screen for the row that was tapped.
		c.pause().resume();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void shortcutAsksForLoginThenOpensItsScreen() throws Exception {
		Intent next = afterLogin(R.id.lay_mine_address);
		assertEquals(CommFragmentActivityOld.class.getName(), next.getComponent().getClassName());
		// The action is the CommFragmentActivity prefix joined to the key of the wanted screen.
		assertEquals("CommFragmentActivityaddressList", next.getAction());
	}

	@Test
	public void pointsRowOpensThePointsWalletAfterLogin() throws Exception {
		Intent next = afterLogin(R.id.lay_mine_jifen);
		assertEquals("CommFragmentActivitymembercoupons", next.getAction());
		// The points row adds an int extra type with the value 40.
		assertEquals(40, next.getIntExtra("type", 0));
	}

	@Test
	public void expiredSessionIsClearedWithANotice() throws Exception {
		// No stored token is named gone, so the server rejects it; the app then shows the
		// invalid-login toast and clears the saved token to an empty string.
		prefs().setToken("gone");
		final MainActivity a = mineTab().get();
		waitUntil(() -> a.getString(R.string.ui_mine_login_info_invalid).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", prefs().getToken());
	}

	@Test
	public void photoThatFailedOnceLoadsWhenItsHostAnswers() throws Exception {
		// the photo's host does not answer at first
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = free.getLocalPort();
		free.close();
		JsonObject u = Store.find(server.getStore().users, "username", "13800000001");
		u.addProperty("photo_path", "http://127.0.0.1:" + port + "/img/face_s.png");
		server.getStore().tokens.put("tok-1", u);
		prefs().setToken("tok-1");
		final MainActivity first = mineTab().get();
		waitUntil(() -> ((TextView) first.findViewById(R.id.tv_mine_balance)).getText().toString().contains("320.00"));
		// the download task has run (and failed) once the serial task queue reaches this
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one after another, so this countdown runs only after the
		// avatar download queued before it; the await waits at most 15 seconds and its result is
		// not checked.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(15, TimeUnit.SECONDS);
		ShopServer host = new ShopServer();
		// A second ShopServer now answers on the port the photo URL points to.
		host.start(port);
		try {
			// A new MainActivity requests the photo again, and the test waits for a bitmap 64
			// pixels wide to be set on the avatar.
			final ImageView avatar = mineTab().get().findViewById(R.id.iv_mine_user);
			waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64);
		} finally {
			// Stopping in finally frees the port even when the wait fails.
			host.stop();
		}
	}
}
