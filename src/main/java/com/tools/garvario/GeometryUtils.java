/*
 * Holds stateless float geometry helpers for touch handling: distances, midpoints and angles,
 * taken either from two points or from the first two pointers of a MotionEvent.
 */
package com.tools.garvario;

import android.graphics.PointF;
import android.view.MotionEvent;

public class GeometryUtils {
	/**
	 * Reads pointer indices 0 and 1, so the event must carry at least two pointers. Pointers at
	 * (0,0) and (3,4) give 5.
	 */
	public static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	public static float distance(PointF point1, PointF point2) {
		float x = point1.x - point2.x;
		float y = point1.y - point2.y;
		return (float) Math.sqrt(x * x + y * y);
	}
	/**
	 * Writes the result into the given PointF instead of allocating a new one.
	 */
	public static void midPoint(MotionEvent event, PointF point) {
		GeometryUtils.midPoint(event.getX(0), event.getY(0),event.getX(1), event.getY(1), point);
	}
	public static void midPoint(float x1, float y1, float x2, float y2, PointF point) {
		float x = x1 + x2;
		float y = y1 + y2;
		point.x = x / 2.0F;
		point.y = y / 2.0F;
	}
	public static float angleBetween(PointF point1, PointF point2) {
		return GeometryUtils.angle(point1.x, point1.y, point2.x, point2.y);
	}
	/**
	 * Returns radians in the range −π to π from atan2. Going from (0,0) to (0,1) gives π/2.
	 */
	public static float angle(float x1, float y1, float x2, float y2) {
		return (float)Math.atan2(y2 - y1, x2 - x1);
	}
}
