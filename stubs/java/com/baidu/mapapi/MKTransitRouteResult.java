/*
 * Stand-in for com.baidu.mapapi.MKTransitRouteResult of the Baidu Map SDK v1: built by MKSearch
 * from the two plan nodes of the request, with one plan.
 */
package com.baidu.mapapi;

public class MKTransitRouteResult {
	private final MKPlanNode start;
	private final MKTransitRoutePlan plan;

	MKTransitRouteResult(MKPlanNode start, MKPlanNode end) {
		this.start = start;
		this.plan = new MKTransitRoutePlan(new MKRoute(start.pt, end.pt));
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKTransitRoutePlan getPlan(int index) {
		return index == 0 ? plan : null;
	}
}
