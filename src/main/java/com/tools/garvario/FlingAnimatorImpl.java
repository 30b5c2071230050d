/*
 * Steps a fling: each advance turns the current velocity into a distance for the elapsed frame,
 * reports it to the listener, then decays the velocity.
 */
package com.tools.garvario;

/** Controls scrolling physics. */
public class FlingAnimatorImpl implements FlingAnimator {
    private float velocityX;
    private float velocityY;
    /**
     * Applied once per call whatever the frame length: 2000 px/s becomes 1900 after one step.
     */
    private float friction = .95f;
    private float minVelocity = 10;
    private PositionListener2 listener;

    @Override
    public boolean advance(GestureImageView view, long deltaTime) {
        // Distance is velocity times frame seconds: 2000 px/s over 16 ms moves 32 px.
        float seconds = deltaTime / 1000f;
        float translateX = velocityX * seconds;
        float translateY = velocityY * seconds;
        velocityX *= friction;
        velocityY *= friction;
        // Both axes must stay above minVelocity, so the fling ends as soon as either one drops to
        // 10 or below; onEnd then follows that last position.
        boolean more = Math.abs(velocityX) > minVelocity && Math.abs(velocityY) > minVelocity;
        if (listener != null) {
            listener.onPosition(translateX, translateY);
            if (!more) {
                listener.onEnd();
            }
        }
        return more;
    }

    public void setVelocityX(float velocity) {
        this.velocityX = velocity;
    }

    public void setVelocityY(float velocity) {
        this.velocityY = velocity;
    }

    public void setListener(PositionListener2 listener) {
        this.listener = listener;
    }
}
