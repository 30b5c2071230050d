/*
 * Stand-in for com.baidu.mapapi.MapActivity of the Baidu Map SDK v1: a plain Activity. Its map
 * views need no engine, so initMapActivity only accepts the manager (null too).
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	public boolean initMapActivity(BMapManager manager) {
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
