/* Stand-in for the Baidu location SDK (not served; a device service): hands on Android's own location fixes. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final LocationListener fixListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		public void onProviderEnabled(String provider) {
		}
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** The last known fix is handed on after the caller's own start-up, later fixes as they come. */
	public void start() {
		// Only the passive provider is asked, so a fix comes only when something else on the
		// device locates; Baidu's client starts locating by itself.
		manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 0, fixListener, Looper.getMainLooper());
		final Location last = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		if (last != null) {
			handler.post(new Runnable() {
				public void run() {
					deliver(last);
				}
			});
		}
	}

	public void stop() {
		manager.removeUpdates(fixListener);
		handler.removeCallbacksAndMessages(null);
	}

	private void deliver(Location location) {
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(new BDLocation(location));
		}
	}
}
