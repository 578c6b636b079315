package com.ralririo.ui.memorial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.privino.cake.AppPrefs;
import com.privino.cake.ShopTestBase;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.data.LoginUser;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Signs the seeded user in as the login screen does: common.login, then the token in AppPrefs. */
public abstract class SignedInTest extends ShopTestBase {

	protected AppPrefs prefs;

	/** A device as the app meets it on a phone: an IMEI and an installed version name. */
	@Before
	public void setUpDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
	}

	protected void signIn() throws Exception {
		prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
		Bundle params = prefs.buildRequestParams();
		params.putString("username", "13800000001");
		params.putString("passtype", "0");
		params.putString("password", "cake123");
		ApiClient2.getInstance(RuntimeEnvironment.getApplication()).invoke("common.login", params, new ApiInvokeListener() {
			@Override
			public void onComplete(String api, JSONObject result) {
				try {
					LoginUser user = LoginUser.parse(result);
					prefs.setToken(user.getToken());
					prefs.setUid(user.getId());
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}

			@Override
			public void onProgressUpdate(String api, String fileName, int fileOrder) {
			}

			@Override
			public void onApiError(String api, ApiError2 error) {
				throw new AssertionError(error.getMessage());
			}

			@Override
			public void onException(String api, Exception e) {
				throw new AssertionError(e);
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !prefs.getToken().isEmpty();
			}
		});
	}
}
