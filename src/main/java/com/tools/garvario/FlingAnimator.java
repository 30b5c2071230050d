package com.tools.garvario;

/** Defines an animation that a GestureImageView steps on each tick. */
public interface FlingAnimator {
    /**
     * @param time The length of the last animation frame in milliseconds.
     * @return True if the drawing should continue, false to end the
     * animation.
     */
    boolean advance(GestureImageView view, long time);
}
