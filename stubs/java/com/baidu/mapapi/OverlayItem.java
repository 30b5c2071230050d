/*
 * Stand-in for com.baidu.mapapi.OverlayItem of the Baidu Map SDK v1: one marker of an
 * ItemizedOverlay.
 */
package com.baidu.mapapi;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}
}
