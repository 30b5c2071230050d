/*
 * Animates a zoom by a scale factor together with a move of the image position over a fixed time,
 * and reports each frame to a listener. Starting values and deltas are fixed on the first advance
 * call. reset must be called before reusing an instance, or the old deltas and elapsed time
 * remain.
 */
package com.tools.garvario;

import android.graphics.PointF;

public class TransformAnimator implements FlingAnimator {
	private float startScale;
	private float targetScale;
	private float startX;
	private float startY;
	private float pivotX;
	private float pivotY;
	private float deltaScale;
	private float deltaX;
	private float deltaY;
	private boolean first = true;
	private long duration = 200L;
	private long elapsed = 0L;
	private AnimatorListener listener;
	@Override
	public boolean advance(GestureImageView view, long interval) {
		boolean moveOn = false;
		if(first) {
			first = false;
			startX = view.getImageX();
			startY = view.getImageY();
			startScale = view.getScale();
			// targetScale is a multiplier, not an absolute scale. A start of 2 with a target of
			// 1.5 gives a delta of 1, which ends at 3.
			deltaScale=targetScale*startScale-startScale;
			//先算zoom，然后再进行view adjust
			if (deltaScale > 0f) {
				// When zooming in, the tracker takes the pivot as the first point and the image
				// position as the second. It scales their distance by the factor, then updates the
				// second point. The offset of that new point from the start becomes the move.
				TwoFingerTracker fingerTracker=new TwoFingerTracker();
				fingerTracker.setFirstPoint(new PointF(pivotX,pivotY));
				fingerTracker.setSecondPoint(new PointF(startX,startY));
				fingerTracker.getAngle();
				fingerTracker.distance=fingerTracker.getDistance()*targetScale;
				fingerTracker.updateSecondPoint();
				deltaX=fingerTracker.secondPoint.x-startX;
				deltaY=fingerTracker.secondPoint.y-startY;
			}else {
				// When zooming out or not changing scale, the image drifts toward the view centre
				// instead.
				deltaX=view.getCenterX()-startX;
				deltaY=view.getCenterY()-startY;
			}
		}
		elapsed += interval;
		float t = (float) elapsed / duration;
		if(t < 1f) {
			// A zero interval yields t of 0 and reports nothing, but still asks for another step.
			if(t > 0f) {
				float nextScale = startScale + deltaScale * t;
				float nextX = startX + deltaX * t;
				float nextY = startY + deltaY * t;
				if(listener != null) {
					listener.onFlingStep(nextScale, nextX, nextY);
				}
			}
			moveOn = true;
		} else {
			if(listener != null) {
				// The final frame reports the exact end values, so rounding in t never leaves the
				// image short of the target.
				listener.onFlingStep(startScale + deltaScale,
						startX + deltaX, startY + deltaY);
				listener.onFlingEnd();
			}
		}
		return moveOn;
	}
	/**
	 * Clears only the progress state. The target scale, pivot and listener stay set.
	 */
	public void reset() {
		first = true;
		elapsed = 0L;
	}
	public void setTargetScale(float targetScale) {
		this.targetScale = targetScale;
	}
	public void setPivotX(float pivotX) {
		this.pivotX = pivotX;
	}
	public void setPivotY(float pivotY) {
		this.pivotY = pivotY;
	}
	public void setListener(AnimatorListener listener) {
		this.listener = listener;
	}
}
