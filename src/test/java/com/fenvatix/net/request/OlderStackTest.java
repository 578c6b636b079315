/*
 * Tests the older request stack against the test server that LoggedInTest provides. post() sends
 * the common query through RequestHelper and blocks until the callback delivers a Response. The
 * first test reads a brand-list reply through ApiResponse and JsonArrayWrapper, then checks that
 * malformed JSON and an HTML page parse to null. The second test logs in, makes the server forget
 * the token, opens the message list and follows the expired-session dialog to the login screen.
 */
package com.fenvatix.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;
import com.fenvatix.common.json.JsonParser;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.http.Response;
import com.fenvatix.net.login.RequestUtils;
import com.fenvatix.net.request2.RequestHelper;
import com.fenvatix.net.url.ShopApi;
import com.privino.cake.LoggedInTest;
import com.ralririo.ui.login.LoginActivity;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The older request stack: RequestHelper's replies read by the JSON wrapper, and 107/108 "log in again". */
public class OlderStackTest extends LoggedInTest {

	/** Posts the common query to url through RequestHelper and returns the Response it hands back. */
	private Response post(String url) throws Exception {
		// An array of one lets the anonymous callback hand the result out; waitUntil polls until
		// it is set.
		final Response[] got = new Response[1];
		Application app = RuntimeEnvironment.getApplication();
		new RequestHelper(app).post(url, null, new MessageCallback() {
			public void onMessage(PadMessage m) {
				got[0] = RequestHelper.getResponse(m);
			}
		}, RequestUtils.buildQuery(app, null, null).getBytes("UTF-8"), new PadMessage(1));
		waitUntil(() -> got[0] != null);
		return got[0];
	}

	@Test
	public void theJsonWrapperReadsARealReplyAndRefusesAMalformedOne() throws Exception {
		Response r = post(ShopApi.brandListUrl(RuntimeEnvironment.getApplication()));
		ApiResponse reply = (ApiResponse) r.data;
		assertEquals(0, reply.getLong("status"));
		ApiResponse data = reply.getObject("data");
		JsonArrayWrapper brands = data.getArray("brands");
		int total = server.getStore().brands.size();
		// The reply holds one page of at most 20 brands. With 35 in the store: size 20, total 35,
		// has_next true. With 12: size 12, total 12, has_next false.
		assertEquals(Math.min(20, total), brands.size());
		assertEquals(total, data.getLong("total"));
		assertEquals(total > 20, data.getBoolean("has_next"));
		assertEquals(server.getStore().brands.get(0).get("name").getAsString(), ((ApiResponse) brands.get(0)).getString("name"));
		// A missing key gives null rather than an exception.
		assertNull(data.getArray("no_such_list"));

		String text = reply.toJsonString();
		// Cutting the last character off valid JSON makes it malformed, and the parser returns
		// null instead of throwing.
		assertNull(JsonParser.parse(text.substring(0, text.length() - 1)));
		// a page where a reply was expected: the transfer is fine (type 3) but nothing is parsed
		Response page = post(System.getProperty("cake.api.url") + "/apph5/index");
		assertEquals(3, page.type);
		assertNull(page.data);
	}

	@Test
	public void anExpiredSessionAsksToLogInAgainAndOpensTheLoginScreen() throws Exception {
		logIn();
		server.getStore().tokens.clear(); // the server forgets the token: 108
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommFragmentActivityOld.class);
		intent.setAction("CommFragmentActivitymyMessageList");
		// Opening the message list sends a request with the token the server no longer knows; the
		// reply to that request is what raises the dialog.
		final CommFragmentActivityOld host = Robolectric.buildActivity(CommFragmentActivityOld.class, intent).setup().get();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，您的登录信息已经过期了，请您重新登录！", shadowOf(dialog).getMessage().toString());
		ArrayList<View> shown = new ArrayList<View>();
		// Besides the dialog, the page itself shows the logged-out notice text.
		host.getWindow().getDecorView().findViewsWithText(shown, "登录已失效，请重新登录", View.FIND_VIEWS_WITH_TEXT);
		assertFalse(shown.isEmpty());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The login start is posted to the main looper, so it only appears in the queue after
		// idling.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("login", login.getAction());
		assertTrue(!dialog.isShowing());
	}
}
