/*
 * Stand-in for com.baidu.mapapi.MKPlanNode of the Baidu Map SDK v1: one end of a route search.
 */
package com.baidu.mapapi;

public class MKPlanNode {
	public GeoPoint pt;
}
