package com.privino.cake;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privino.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Starts the shop server stand-in on a free loopback port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		// fresh session store and device info per test (their singletons would keep the last test's application)
		org.robolectric.util.ReflectionHelpers.setStaticField(AppPrefs.class, "instance", org.robolectric.util.ReflectionHelpers.callConstructor(AppPrefs.class));
		org.robolectric.util.ReflectionHelpers.setStaticField(DeviceInfo.class, "instance", org.robolectric.util.ReflectionHelpers.callConstructor(DeviceInfo.class));
		// the other per-process holders of the application and the session: start them afresh too
		org.robolectric.util.ReflectionHelpers.setStaticField(com.fenvatix.net.login.RequestUtils.class, "loginInfo", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.fenvatix.net.login.RequestUtils.class, "clientInfo", null);
		Object api = org.robolectric.util.ReflectionHelpers.getStaticField(com.ralririo.api.ApiClient2.class, "instance");
		org.robolectric.util.ReflectionHelpers.setField(api, "appContext", null);
		org.robolectric.util.ReflectionHelpers.setField(api, "prefs", null);
		// a phone: it reports an IMEI, which every request and page URL carries
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("860000000000001");
		// its location service binds as Android binds it (Robolectric needs the binder given); no fix until giveFix
		com.moduleGps.gpsService.GPSInfoService gps = org.robolectric.Robolectric.buildService(com.moduleGps.gpsService.GPSInfoService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.moduleGps.gpsService.GPSInfoService.class),
				gps.onBind(new android.content.Intent()));
		server = new ShopServer();
		int port = server.start(0);
		System.setProperty("cake.api.url", "http://127.0.0.1:" + port);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The phone's GPS reports this point (Robolectric's location shadow), as a phone that has a fix. */
	protected static void giveFix(double lat, double lng) {
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
	}

	/** Runs the main looper until the condition holds (requests run on background threads). */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
