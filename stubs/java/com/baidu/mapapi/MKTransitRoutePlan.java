/*
 * Stand-in for com.baidu.mapapi.MKTransitRoutePlan of the Baidu Map SDK v1: a transit plan, here
 * the straight line between the two plan nodes.
 */
package com.baidu.mapapi;

public class MKTransitRoutePlan {
	final MKRoute route;

	MKTransitRoutePlan(MKRoute route) {
		this.route = route;
	}

	public int getDistance() {
		return route.getDistance();
	}
}
