/*
 * Stand-in for com.baidu.mapapi.BMapManager of the Baidu Map SDK v1. There is no map engine and
 * no key check (so the MKGeneralListener is never called); it holds the context and the location
 * manager, whose fixes come from Android's LocationManager while the manager is started.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	final Context context;
	private final MKLocationManager locationManager;

	public BMapManager(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		this.locationManager = new MKLocationManager(this.context);
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public boolean start() {
		locationManager.start();
		return true;
	}

	public boolean stop() {
		locationManager.stop();
		return true;
	}

	public void destroy() {
		locationManager.stop();
	}
}
