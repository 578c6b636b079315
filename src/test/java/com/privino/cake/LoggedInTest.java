/*
 * Gives tests a signed-in session. logIn empties the token in AppPrefs and saves a chosen city. It
 * then invokes common.login through ApiClient2 with the seeded phone and password, stores the
 * returned token and uid, and pumps the main looper until the token is non-empty. Only logIn sets
 * the prefs field, so subclasses must call it before reading prefs. fromMine opens MineFragment in
 * CommFragmentActivity, taps one view and returns the next intent the application started.
 */
package com.privino.cake;

import android.os.Bundle;

import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.data.LoginUser;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.main.MineFragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Signs the seeded user in as the login screen leaves it: common.login, then token and uid in AppPrefs. */
public abstract class LoggedInTest extends ShopTestBase {

	protected AppPrefs prefs;

	protected void logIn() throws Exception {
		prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
		// Emptying the token first means the waitUntil below can only succeed once this login's
		// reply has stored a new token.
		prefs.setToken("");
		// the start screens leave a city chosen
		prefs.saveCity("1", "北京");
		Bundle params = prefs.buildRequestParams();
		params.putString("username", "13800000001");
		params.putString("passtype", "0");
		params.putString("password", "cake123");
		ApiClient2.getInstance(RuntimeEnvironment.getApplication()).invoke("common.login", params, new ApiInvokeListener() {
			public void onComplete(String api, JSONObject result) {
				try {
					LoginUser user = LoginUser.parse(result);
					prefs.setToken(user.getToken());
					prefs.setUid(user.getId());
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}

			public void onProgressUpdate(String api, String field, int progress) {
			}

			public void onApiError(String api, ApiError2 e) {
				throw new AssertionError(e.getMessage());
			}

			public void onException(String api, Exception e) {
				throw new AssertionError(e);
			}
		});
		// If a listener path throws instead of storing the token, the token stays empty and this
		// wait fails with the timeout message after 15 seconds.
		waitUntil(() -> !prefs.getToken().isEmpty());
	}

	/** Opens the Mine tab, taps the view with this id and returns the screen it starts. */
	protected Intent fromMine(int id) {
		Application app = RuntimeEnvironment.getApplication();
		CommFragmentActivity.start(app, new MineFragment());
		CommFragmentActivity mine = Robolectric.buildActivity(CommFragmentActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		mine.findViewById(id).performClick();
		// This is null when the click started no activity.
		return shadowOf(app).getNextStartedActivity();
	}
}
