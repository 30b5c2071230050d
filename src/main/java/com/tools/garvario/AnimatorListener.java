package com.tools.garvario;

/** Listens for the steps of a zoom animation. */
public interface AnimatorListener {
    /**
     * Called for each step with the absolute scale and the pivot to apply.
     */
    void onFlingStep(float scale, float easedX, float easedY);

    void onFlingEnd();
}
