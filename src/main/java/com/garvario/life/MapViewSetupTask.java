/*
 * Runnable that sets up the activity's map view. It turns on built-in zoom controls and drawing
 * overlays while zooming, adds the popup view at top-left with wrap-content size, and then hides
 * that popup.
 */
package com.garvario.life;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.MapView;

class MapViewSetupTask implements Runnable {
	final LifeItemActivity activity;

	MapViewSetupTask(LifeItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public synchronized void run() {
		activity.mapView.setBuiltInZoomControls(true);
		activity.mapView.setDrawOverlayWhenZooming(true);
		activity.mapView.addView(activity.popView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, null,
				Gravity.TOP | Gravity.LEFT));
		activity.popView.setVisibility(View.GONE);
	}
}
