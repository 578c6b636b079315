// Stand-in for Baidu's LocationClient (not served): a stand-in device that reports the location set in the system property cake.location.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The location comes from the system property cake.location, "lat,lng", and the address from
 * cake.location.addr and cake.location.street; without them a fixed point in Beijing is reported.
 * requestLocation() delivers one fix to every registered listener on the main thread, while the
 * client is started.
 */
public class LocationClient {
	private static final String DEFAULT_LOCATION = "39.9087,116.3975";
	private static final String DEFAULT_ADDRESS = "北京市东城区东长安街";
	private static final String DEFAULT_STREET = "东长安街";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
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
		String[] latLng = System.getProperty("cake.location", DEFAULT_LOCATION).split(",");
		double lat;
		double lng;
		try {
			lat = Double.parseDouble(latLng[0].trim());
			lng = Double.parseDouble(latLng[1].trim());
		} catch (RuntimeException e) {
			String[] d = DEFAULT_LOCATION.split(",");
			lat = Double.parseDouble(d[0]);
			lng = Double.parseDouble(d[1]);
		}
		String address = option.needAddress ? System.getProperty("cake.location.addr", DEFAULT_ADDRESS) : null;
		String street = option.needAddress ? System.getProperty("cake.location.street", DEFAULT_STREET) : null;
		return new BDLocation(lat, lng, address, street);
	}
}
