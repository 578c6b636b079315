package com.fenvatix.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.privino.cake.LoggedInTest;
import com.ralririo.ui.login.LoginActivity;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The older request stack: 107/108 "log in again". */
public class OlderStackTest extends LoggedInTest {

	@Test
	public void anExpiredSessionAsksToLogInAgainAndOpensTheLoginScreen() throws Exception {
		logIn();
		server.getStore().tokens.clear(); // the server forgets the token: 108
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommFragmentActivityOld.class);
		intent.setAction("CommFragmentActivitymyMessageList");
		final CommFragmentActivityOld host = Robolectric.buildActivity(CommFragmentActivityOld.class, intent).setup().get();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，您的登录信息已经过期了，请您重新登录！", shadowOf(dialog).getMessage().toString());
		ArrayList<View> shown = new ArrayList<View>();
		host.getWindow().getDecorView().findViewsWithText(shown, "登录已失效，请重新登录", View.FIND_VIEWS_WITH_TEXT);
		assertFalse(shown.isEmpty());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("login", login.getAction());
		assertTrue(!dialog.isShowing());
	}
}
