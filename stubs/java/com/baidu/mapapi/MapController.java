/*
 * Stand-in for com.baidu.mapapi.MapController of the Baidu Map SDK v1: sets its MapView's centre
 * and zoom (levels 3 to 18). There is no animation; animateTo moves at once.
 */
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}
}
