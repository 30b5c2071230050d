/*
 * Stand-in for com.baidu.mapapi.Projection of the Baidu Map SDK v1: turns a point into pixels of
 * the MapView that gave it, from that view's centre and zoom.
 */
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);
}
