package com.tools.garvario;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Receives the velocity from fling gestures. */
public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    private float velocityX = 0;
    private float velocityY = 0;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        // Keeps only the latest fling. Values stay until the next fling and are never reset.
        velocityX = vX;
        velocityY = vY;
        // Returning true makes the detector report the fling, which starts the fling animation.
        return true;
    }

    /** @return The current velocity in the X direction. */
    public float getVelocityX() {
        return velocityX;
    }

    /** @return The current velocity in the Y direction. */
    public float getVelocityY() {
        return velocityY;
    }
}
