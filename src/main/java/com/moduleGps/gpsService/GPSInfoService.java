package com.moduleGps.gpsService;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.fenvatix.app.baseStruct.MyService;

/**
 * Location service of the app: bound by MonitoredActivity, it answers a location request with the
 * device's last known fix, or else with the next fix of the best enabled provider. The current
 * address text is shared by the screens in currentAddress.
 */
public class GPSInfoService extends MyService {
	public static String currentAddress;

	public static ServiceConnection bind(Activity activity, final ConnectListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (listener != null) {
					listener.onConnected((GPSInfoService) ((MyBinder) service).getService());
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		activity.bindService(new Intent(activity, GPSInfoService.class), connection, Context.BIND_AUTO_CREATE);
		return connection;
	}

	/** Without a location permission or an enabled provider the callback is not called. */
	public void requestLocation(final LocationCallback callback) {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (manager == null || callback == null) {
			return;
		}
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					callback.onLocation(location.getLatitude(), location.getLongitude());
					return;
				}
			}
			String provider = manager.getBestProvider(new Criteria(), true);
			if (provider == null) {
				return;
			}
			manager.requestSingleUpdate(provider, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					callback.onLocation(location.getLatitude(), location.getLongitude());
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			}, Looper.getMainLooper());
		} catch (SecurityException e) {
		}
	}

	@Override
	public void onReleaseSource() {
	}

	public interface ConnectListener {
		void onConnected(GPSInfoService service);
	}

	public interface LocationCallback {
		void onLocation(double latitude, double longitude);
	}
}
