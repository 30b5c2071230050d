/*
 * Stand-in for com.baidu.mapapi.MKRoutePlan of the Baidu Map SDK v1: a driving or walking plan,
 * here of one route.
 */
package com.baidu.mapapi;

public class MKRoutePlan {
	private final MKRoute route;

	MKRoutePlan(MKRoute route) {
		this.route = route;
	}

	public MKRoute getRoute(int index) {
		return index == 0 ? route : null;
	}
}
