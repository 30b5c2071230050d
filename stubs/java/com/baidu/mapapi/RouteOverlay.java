/*
 * Stand-in for com.baidu.mapapi.RouteOverlay of the Baidu Map SDK v1: draws a route as the line
 * between its two ends, with a dot at each end.
 */
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class RouteOverlay extends Overlay {
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (route == null || shadow) {
			return;
		}
		Point start = mapView.getProjection().toPixels(route.start, null);
		Point end = mapView.getProjection().toPixels(route.end, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(5);
		canvas.drawLine(start.x, start.y, end.x, end.y, paint);
		paint.setColor(Color.GREEN);
		canvas.drawCircle(start.x, start.y, 8, paint);
		paint.setColor(Color.RED);
		canvas.drawCircle(end.x, end.y, 8, paint);
	}
}
