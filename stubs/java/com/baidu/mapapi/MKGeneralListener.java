/*
 * Stand-in for com.baidu.mapapi.MKGeneralListener of the Baidu Map SDK v1. The stand-in checks no
 * key and has no network of its own, so BMapManager never calls it.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
