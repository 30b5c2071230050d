/*
 * Stand-in for com.baidu.mapapi.MKLocationManager of the Baidu Map SDK v1. Fixes come from
 * Android's LocationManager (under Robolectric, ShadowLocationManager sets them): while the
 * BMapManager is started, every fix of an enabled provider (0 = GPS, 1 = network), and at start
 * the newest last known one, goes to each registered LocationListener on the main thread.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MKLocationManager {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context context;
	private final boolean[] disabled = new boolean[PROVIDERS.length];
	private final List<LocationListener> listeners = new CopyOnWriteArrayList<LocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	private final android.location.LocationListener relay = new android.location.LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}
	};

	MKLocationManager(Context context) {
		this.context = context;
	}

	public boolean disableProvider(int provider) {
		if (provider < 0 || provider >= PROVIDERS.length) {
			return false;
		}
		disabled[provider] = true;
		return true;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	void start() {
		if (started) {
			return;
		}
		started = true;
		LocationManager system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (system == null) {
			return;
		}
		Location newest = null;
		for (int i = 0; i < PROVIDERS.length; i++) {
			if (disabled[i] || !system.getAllProviders().contains(PROVIDERS[i])) {
				continue;
			}
			try {
				system.requestLocationUpdates(PROVIDERS[i], 0L, 0f, relay, Looper.getMainLooper());
				Location last = system.getLastKnownLocation(PROVIDERS[i]);
				if (last != null && (newest == null || last.getTime() > newest.getTime())) {
					newest = last;
				}
			} catch (SecurityException e) {
				// Without the location permission this provider gives no fixes.
			}
		}
		if (newest != null) {
			final Location first = newest;
			handler.post(new Runnable() {
				public void run() {
					deliver(first);
				}
			});
		}
	}

	void stop() {
		if (!started) {
			return;
		}
		started = false;
		LocationManager system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (system != null) {
			system.removeUpdates(relay);
		}
	}

	private void deliver(Location location) {
		if (!started) {
			return;
		}
		for (LocationListener listener : listeners) {
			listener.onLocationChanged(location);
		}
	}
}
