/*
 * Stand-in for com.baidu.mapapi.Overlay of the Baidu Map SDK v1: a layer that a MapView draws over
 * its placeholder and offers taps to, topmost first.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
