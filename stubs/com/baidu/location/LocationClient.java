// Stand-in for Baidu's LocationClient (not served): reports the phone's own fix (Android's LocationManager) with the address of the nearest place in stubs/baidu-poi.json.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.poi.PoiSearch;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The fix is the last known location of an enabled provider of the phone's LocationManager; its
 * address is the city and name of the nearest place in the POI data file, its street that name.
 * requestLocation() delivers it to every registered listener on the main thread, while the client
 * is started; with no fix the listeners get null, which is how the callers read "no fix".
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	/** Returns 0 when a fix is on its way, 6 when the client is not started (as the SDK does). */
	public int requestLocation() {
		if (!started) {
			return 6;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = readLocation();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private BDLocation readLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null) {
					return located(fix.getLatitude(), fix.getLongitude());
				}
			}
		} catch (SecurityException e) {
		}
		return null;
	}

	private BDLocation located(double lat, double lng) {
		JSONArray places = PoiSearch.loadPlaces();
		JSONObject nearest = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < places.length(); i++) {
			JSONObject p = places.optJSONObject(i);
			double dx = (p.optDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
			double dy = p.optDouble("lat") - lat;
			if (dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				nearest = p;
			}
		}
		if (!option.needAddress || nearest == null) {
			return new BDLocation(lat, lng, null, null);
		}
		String street = nearest.optString("name");
		return new BDLocation(lat, lng, nearest.optString("city") + street, street);
	}
}
