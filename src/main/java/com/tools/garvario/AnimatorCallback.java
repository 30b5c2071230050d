/*
 * Feeds zoom animation steps into the GestureTouchListener. A step's scale is applied only when it
 * lies within minScale..maxScale. On completion it clears the animating flag so touches resume,
 * then lets finishGesture settle the image.
 */
package com.tools.garvario;

/**  Steps the zoom on each frame of the animation. */
class AnimatorCallback implements AnimatorListener {
    final GestureTouchListener touchController;

    AnimatorCallback(GestureTouchListener gestureTouchListener) {
        this.touchController = gestureTouchListener;
    }

    @Override
    public void onFlingStep(float scale, float pivotX, float pivotY) {
        if (scale <= touchController.maxScale && scale >= touchController.minScale) {
        	touchController.scaleAt(scale, pivotX, pivotY);
        }
    }

    @Override
    public void onFlingEnd() {
    	touchController.animating = false;
        touchController.finishGesture();
    }
}
