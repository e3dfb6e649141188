/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient).
 * It hands on to Android's own LocationManager: start() asks the GPS and network providers (those
 * the device has) for updates on the main looper and also delivers the newest last known fix, if
 * any; every fix reaches the registered BDLocationListeners on the main thread until stop().
 * Needs the ACCESS_FINE_LOCATION / ACCESS_COARSE_LOCATION permissions.
 */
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
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started = false;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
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
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		List<String> have = manager.getAllProviders();
		Location last = null;
		for (String provider : PROVIDERS) {
			if (!have.contains(provider)) {
				continue;
			}
			manager.requestLocationUpdates(provider, 1000, 0, updates, Looper.getMainLooper());
			Location l = manager.getLastKnownLocation(provider);
			if (l != null && (last == null || l.getTime() > last.getTime())) {
				last = l;
			}
		}
		if (last != null) {
			final Location fix = last;
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(fix);
				}
			});
		}
	}

	public void stop() {
		started = false;
		manager.removeUpdates(updates);
		handler.removeCallbacksAndMessages(null);
	}

	private void deliver(Location location) {
		if (!started) {
			return;
		}
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(fix);
		}
	}
}
