/*
 * Turns each non-null location update into a reverse-geocode request through the app's map search.
 * Degrees are converted to the integer microdegrees GeoPoint takes, e.g. latitude 39.9 becomes
 * 39900000; the cast truncates toward zero.
 */
package com.garvario.util;

import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;

class LocationUpdateListener implements LocationListener {
    final GarvarioApp app;

    LocationUpdateListener(GarvarioApp garvarioApp) {
        this.app = garvarioApp;
    }

    public void onLocationChanged(Location location) {
        if (location != null) {
            this.app.mapSearch.reverseGeocode(new GeoPoint((int) (location.getLatitude() * 1000000.0d), (int) (location.getLongitude() * 1000000.0d)));
        }
    }
}
