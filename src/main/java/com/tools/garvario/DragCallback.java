/*
 * Turns each fling step into a pan through translateBy. translateBy leaves downPoint equal to
 * touchPoint after every call, so adding the step to touchPoint moves the image by exactly that
 * step.
 */
package com.tools.garvario;

/** Pans the image on each step of a fling. */
class DragCallback implements PositionListener2 {
    final GestureTouchListener touchController;

    DragCallback(GestureTouchListener gestureTouchListener) {
        this.touchController = gestureTouchListener;
    }

    @Override
    public void onPosition(float translateX, float translateY) {
        touchController.translateBy(touchController.touchPoint.x + translateX, touchController.touchPoint.y + translateY);
    }

    @Override
    public void onEnd() {
    }
}
