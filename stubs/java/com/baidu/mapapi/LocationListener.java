/*
 * Stand-in for com.baidu.mapapi.LocationListener of the Baidu Map SDK v1: receives the fixes that
 * MKLocationManager takes from Android's LocationManager.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
