/*
 * Stand-in for com.baidu.mapapi.MyLocationOverlay of the Baidu Map SDK v1: once enabled, draws a
 * dot at the newest fix that Android's LocationManager knows, until disabled. There is no compass.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {
	private final Context context;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
	}

	public boolean enableMyLocation() {
		enabled = true;
		return true;
	}

	public void disableMyLocation() {
		enabled = false;
	}

	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!enabled || shadow) {
			return;
		}
		Location newest = null;
		// Only last known fixes are read, on each draw, and no updates are requested, so the dot
		// moves only when some other request refreshes a provider.
		LocationManager system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : system.getAllProviders()) {
				Location last = system.getLastKnownLocation(provider);
				if (last != null && (newest == null || last.getTime() > newest.getTime())) {
					newest = last;
				}
			}
		} catch (SecurityException e) {
			return;
		}
		if (newest != null) {
			Point at = mapView.getProjection().toPixels(new GeoPoint((int) (newest.getLatitude() * 1E6),
					(int) (newest.getLongitude() * 1E6)), null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLUE);
			canvas.drawCircle(at.x, at.y, 8, paint);
		}
	}
}
