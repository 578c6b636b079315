/*
 * Checks that the push registration id reaches the server's user record through PushService.
 * Logging in through LoginActivity's form, or a registration broadcast after logIn, leads to a
 * started-service intent with action update_push_id. runStartedService pops that intent, checks
 * its target and action, and runs create and startCommand as Android would. Each test waits until
 * the service stops itself, then reads push_user_id from the store entry keyed by the current
 * token.
 */
package com.ralririo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.privino.cake.LoggedInTest;
import com.privino.cake.R;
import com.ralririo.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The device's push id goes to the server (common.update_push_id) through PushService. */
public class PushServiceTest extends LoggedInTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the service the way Android would for the intent that was sent to it. */
	private PushService runStartedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
		assertEquals("update_push_id", intent.getAction());
		// Robolectric never runs a started service on its own, so the service is built from the
		// recorded intent; startCommand passes flags 0 and start id 1.
		return Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1).get();
	}

	private JsonObject user() {
		// tokens maps a session token to its user object, so this returns the user the app is
		// signed in as.
		return server.getStore().tokens.get(prefs.getToken());
	}

	@Test
	public void loginRegistersThisDeviceForPush() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		LoginActivity.launchLogin(from);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_login_password)).setText("cake123");
		login.findViewById(R.id.lay_login_login).performClick();
		// The login reply arrives off the main thread, so this polls until the login screen
		// finishes.
		waitUntil(() -> login.isFinishing());

		// This test signs in through the form rather than logIn, so prefs is still unset and is
		// fetched here for user().
		prefs = com.privino.cake.AppPrefs.getInstance(app);
		final PushService service = runStartedService();
		waitUntil(() -> shadowOf(service).isStoppedBySelf());
		// the app's start registered this phone with the push SDK; its id is what the server now holds
		String pushId = JPushInterface.getRegistrationID(app);
		// A non-empty id shows the SDK registered at app start, so the equality below cannot pass
		// by comparing two empty strings.
		assertFalse(pushId.isEmpty());
		assertEquals(pushId, user().get("push_user_id").getAsString());
	}

	@Test
	public void aNewRegistrationIdFromThePushSdkIsSentForTheSignedInUser() throws Exception {
		logIn();
		shadowOf(app).clearStartedServices(); // the registration the app's start sent
		Intent registered = new Intent(JPushInterface.ACTION_REGISTRATION_ID);
		registered.addCategory(app.getPackageName());
		registered.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "1a0018970a8b2c");
		app.sendBroadcast(registered);
		// Delivering the broadcast lets the receiver queue the PushService start that
		// runStartedService pops next.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		final PushService service = runStartedService();
		waitUntil(() -> shadowOf(service).isStoppedBySelf());
		assertEquals("1a0018970a8b2c", user().get("push_user_id").getAsString());
	}
}
