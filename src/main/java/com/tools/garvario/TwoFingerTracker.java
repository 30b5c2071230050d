/*
 * Holds the two touch points of a two-finger gesture, with the distance and angle between them
 * cached. getDistance and getAngle recompute these values from the points and store them.
 * updateSecondPoint then places the second point from the first using those stored values.
 */
package com.tools.garvario;

import android.graphics.PointF;
import android.view.MotionEvent;

public class TwoFingerTracker {
	public final PointF firstPoint = new PointF();
	public final PointF secondPoint = new PointF();
	public float distance;
	public float angle;

	public void updateSecondPoint() {
		// Polar placement with angle in radians: first point (10,10), distance 5 and angle 0 give
		// (15,10).
		secondPoint.x = firstPoint.x + distance * (float) Math.cos(angle);
		secondPoint.y = firstPoint.y + distance * (float) Math.sin(angle);
	}

	public void setFirstPoint(PointF p) {
		firstPoint.x = p.x;
		firstPoint.y = p.y;
	}

	public void setSecondPoint(PointF p) {
		secondPoint.x = p.x;
		secondPoint.y = p.y;
	}

	/**
	 * The event needs at least two pointers, and pointer 0 becomes the first point.
	 */
	public void setPointsFromEvent(MotionEvent event) {
		firstPoint.x = event.getX(0);
		firstPoint.y = event.getY(0);
		secondPoint.x = event.getX(1);
		secondPoint.y = event.getY(1);
	}

	/**
	 * 求当前两点间的距离
	 * */
	public float getDistance() {
		return distance = GeometryUtils.distance(firstPoint, secondPoint);
	}

	/**
	 * 求当前的角度
	 * */
	public float getAngle() {
		return angle = GeometryUtils.angleBetween(firstPoint, secondPoint);
	}

}
