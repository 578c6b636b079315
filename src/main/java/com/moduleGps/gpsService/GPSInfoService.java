package com.moduleGps.gpsService;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenvatix.app.baseStruct.MyService;
import com.privino.cake.AppPrefs;

/**
 * Location service of the app: bound by MonitoredActivity, it answers a location request with the
 * phone's fix from the Baidu location client. The current address text is shared by the screens in
 * currentAddress.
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

	/**
	 * Asks the location client for the phone's fix. A fix becomes the current address and the saved original
	 * location (as the screens' own location listeners keep it); with no fix the callback is not called.
	 */
	public void requestLocation(final LocationCallback callback) {
		final LocationClient client = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				client.stop();
				if (location == null || callback == null) {
					return;
				}
				currentAddress = location.getAddrStr();
				AppPrefs.getInstance(GPSInfoService.this).saveOriginalLocation(location.getLongitude() + "",
						location.getLatitude() + "", location.getStreet());
				callback.onLocation(location.getLatitude(), location.getLongitude());
			}

			@Override
			public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
			}
		});
		client.start();
		client.requestLocation();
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
