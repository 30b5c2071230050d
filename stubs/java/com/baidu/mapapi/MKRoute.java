/*
 * Stand-in for com.baidu.mapapi.MKRoute of the Baidu Map SDK v1. With no route service, a route is
 * the straight line between its two ends, and its distance is that line's length in metres.
 */
package com.baidu.mapapi;

import android.location.Location;

public class MKRoute {
	final GeoPoint start;
	final GeoPoint end;
	private final int distance;

	MKRoute(GeoPoint start, GeoPoint end) {
		this.start = start;
		this.end = end;
		float[] metres = new float[1];
		Location.distanceBetween(start.getLatitudeE6() / 1E6, start.getLongitudeE6() / 1E6,
				end.getLatitudeE6() / 1E6, end.getLongitudeE6() / 1E6, metres);
		this.distance = Math.round(metres[0]);
	}

	public int getDistance() {
		return distance;
	}
}
