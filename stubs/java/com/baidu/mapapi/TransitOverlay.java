/*
 * Stand-in for com.baidu.mapapi.TransitOverlay of the Baidu Map SDK v1: draws a transit plan as
 * RouteOverlay draws a route.
 */
package com.baidu.mapapi;

import android.app.Activity;

public class TransitOverlay extends RouteOverlay {

	public TransitOverlay(Activity activity, MapView mapView) {
		super(activity, mapView);
	}

	public void setData(MKTransitRoutePlan plan) {
		setData(plan.route);
	}
}
