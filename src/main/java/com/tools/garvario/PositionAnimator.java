/*
 * Moves an image position in a straight line from where it is on the first step to a target, over
 * a fixed time, and reports each position to a listener.
 */
package com.tools.garvario;

public class PositionAnimator implements FlingAnimator {
    private float startX, startY;
    private float targetX, targetY;
    private boolean first = true;
    private long duration = 100L;
    private long elapsed = 0L;
    private PositionListener listener;
    /**
     * Called once per frame with the time since the last frame. It returns true while more steps
     * are needed, and false on the step that reports the target.
     */
    @Override
    public boolean advance(GestureImageView view, long interval) {
        boolean moveOn = false;
        elapsed += interval;
        if(first) {
            first = false;
            // The start point is captured lazily from the view on the first call, not when the
            // animator is set up.
            startX = view.getImageX();
            startY = view.getImageY();
        }
        if(elapsed < duration) {
            // elapsed is added before this check, so even the first step has moved. For example,
            // 50 ms of 100 gives t 0.5, the midpoint.
            float t = (float) elapsed / duration;
            float nextX = (targetX - startX) * t + startX;
            float nextY = t * (targetY - startY) + startY;
            if(listener != null) {
                listener.onPositionChanged(nextX, nextY);
            }
            moveOn = true;
        } else {
            if(listener != null) {
                listener.onPositionChanged(targetX, targetY);
            }
        }
        return moveOn;
    }
    public void setListener(PositionListener listener) {
        this.listener = listener;
    }
}
