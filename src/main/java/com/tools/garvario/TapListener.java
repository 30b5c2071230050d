/*
 * Handles taps for GestureTouchListener: a double tap starts its animated zoom at the tap, and a
 * confirmed single tap calls its click listener.
 */
package com.tools.garvario;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Listen for tap events such as double-tap. */
class TapListener extends GestureDetector.SimpleOnGestureListener {
    final GestureTouchListener touchController;
    private final GestureImageView view;

    TapListener(GestureTouchListener gestureTouchListener, GestureImageView view) {
        this.touchController = gestureTouchListener;
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        touchController.zoomToPoint(e);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Don't call click listeners while animating.
        if (!touchController.animating && touchController.clickListener != null) {
        	touchController.clickListener.onClick(view);
            return true;
        } else {
            return false;
        }
    }
}
