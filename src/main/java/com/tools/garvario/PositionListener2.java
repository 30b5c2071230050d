/*
 * Callback for a pivot position update and for the end of the motion.
 */
package com.tools.garvario;

public interface PositionListener2 {
    public void onPosition(float pivotX, float pivotY);
    public void onEnd();
}
