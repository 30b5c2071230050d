/*
 * Turns touches on a GestureImageView into panning, pinch zoom, double-tap zoom and fling, keeping
 * an image position and a scale that it pushes to the view and the TransformListener. onTouch
 * hands events first to the tap detector, whose double tap runs zoomToPoint, then to the fling
 * detector, whose fling starts FlingAnimatorImpl stepping back through DragCallback into
 * translateBy. Single-finger moves pan through translateBy; two-finger moves scale through
 * scaleAt. updateBounds derives from the scale which axes overflow the view and how far the
 * position may move, and clampTranslation enforces that range. touchPoint, animating,
 * clickListener and the scale limits are package-visible so the callback classes can read or
 * change them.
 */
package com.tools.garvario;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Listens for touch events and performs panning, zooming, and flinging. */
public class GestureTouchListener implements View.OnTouchListener {
    /**
     * Last point given to translateBy; DragCallback adds each fling step to it.
     */
    final PointF touchPoint = new PointF();
    /**
     * Previous point of the current drag; translateBy measures each move from here and then
     * advances it.
     */
    private final PointF downPoint = new PointF();
    /**
     * Image position sent to the view; drags move only overflowing axes, and finishGesture
     * recentres the others.
     */
    private final PointF translation = new PointF();
    private final PointF midPoint = new PointF();
    /**
     * Pinch reference taken at pinch start: first point is the finger midpoint, second the image
     * position, distance kept per unit of baseScale.
     */
    private final TwoFingerTracker pinchState = new TwoFingerTracker();
    /**
     * Reused on every pinch move to measure the current finger distance.
     */
    private final TwoFingerTracker secondPinchState = new TwoFingerTracker();
    private GestureImageView view;
    private PositionAnimator panAnimator;
    private TransformAnimator zoomAnimator;
    /**
     * Finger spacing when the pinch began; 0 means no pinch is in progress, and finishGesture
     * resets it to 0.
     */
    private float pinchStartSpan;
    private boolean touchDown = false;
    /**
     * Set by zoomToPoint and cleared by AnimatorCallback.onFlingEnd; while true, onTouch ignores
     * every event and TapListener suppresses clicks.
     */
    boolean animating = false;
    /**
     * Scale at the start of the current pinch; pinch zoom is a ratio of finger spacing applied to
     * it.
     */
    private float baseScale = 1f;
    private float scale = 1f;
    private float minX = 0;
    private float minY = 0;
    private float maxX = 0;
    private float maxY = 0;
    float maxScale = 5f;
    float minScale = .25f;
    private int viewWidth;
    private int viewHeight;
    private int imageWidth;
    private int imageHeight;
    /**
     * Scales the image snaps to when it stops overflowing, Wide in landscape and Tall otherwise;
     * zoomToPoint also builds its targets from them.
     */
    private float fitScaleWide = 1.0f;
    private float fitScaleTall = 1.0f;
    /**
     * Scaled width (A) and height (B) that zoomToPoint compares the view's current scaled size
     * against.
     */
    private int fitLevelA = 0;
    private int fitLevelB = 0;
    private float centerX = 0;
    private float centerY = 0;
    private float initialScale = 0;
    /**
     * Whether the scaled image is wider or taller than the view; recomputed by updateBounds and
     * deciding which axes can pan.
     */
    private boolean overflowX = false;
    private boolean overflowY = false;
    private TransformListener stateListener;
    private GestureDetector tapDetector;
    View.OnClickListener clickListener;
    private GestureDetector flingDetector;
    private FlingGestureListener flingListener;
    private FlingAnimatorImpl flingAnimator;
    /**
     * Set on the first two-finger move so single-finger moves stop panning until finishGesture
     * clears it.
     */
    private boolean multiTouching = false;

    /**
     * Creates a GestureTouchListener.
     * @param view The view containing the image.
     */
    public GestureTouchListener(GestureImageView view, int width, int height) {
        this.view = view;
        this.viewWidth = width;
        this.viewHeight = height;
        // The view centre is where a non-overflowing axis is put back to.
        centerX = width / 2f;
        centerY = height / 2f;
        imageWidth = view.getImageWidth();
        imageHeight = view.getImageHeight();
        initialScale = view.getScale();
        scale = initialScale;
        baseScale = initialScale;
        // Default bounds span the whole view until updateBounds replaces them for an overflowing
        // axis.
        maxX = width;
        maxY = height;
        minX = 0;
        minY = 0;
        translation.x = view.getImageX();
        translation.y = view.getImageY();
        flingListener = new FlingGestureListener();
        flingAnimator = new FlingAnimatorImpl();
        zoomAnimator = new TransformAnimator();
        panAnimator = new PositionAnimator();
        // Each animator reports back through a small callback holding this listener: fling steps
        // go to translateBy, zoom steps to scaleAt, pan steps to the view's position.
        flingAnimator.setListener(new DragCallback(this));
        // Only a starting target; zoomToPoint sets the real one before each run.
        zoomAnimator.setTargetScale(2f);
        zoomAnimator.setListener(new AnimatorCallback(this));
        panAnimator.setListener(new PanCallback(this, view));
        tapDetector = new GestureDetector(view.getContext(), new TapListener(this, view));
        flingDetector = new GestureDetector(view.getContext(), flingListener);
        stateListener = view.getTransformListener();
        // Computes the overflow flags and bounds for the initial scale so the first drag knows
        // which axes can move.
        updateBounds();
    }

    /** Starts a fling gesture. */
    private void startFling() {
        // Velocity comes from the last onFling captured by FlingGestureListener; the view then
        // calls advance on each tick until it returns false.
        flingAnimator.setVelocityX(flingListener.getVelocityX());
        flingAnimator.setVelocityY(flingListener.getVelocityY());
        view.animateWith(flingAnimator);
    }

    /**
     * Animates the zoom for a double-tap.
     * @param e The MotionEvent that initiated the zoom.
     */
    void zoomToPoint(MotionEvent e) {
        // Blocks touch handling until AnimatorCallback.onFlingEnd clears it.
        animating = true;
        zoomAnimator.reset();
        float zoom = 1;
        // The target depends on orientation, fit mode and how the current scaled size compares
        // with fitLevelA or fitLevelB; pivots come from the tap or the view centre.
        if (view.isLandscape()) {
            if (view.getFitMode() == 1) {
                // Example: with the scaled height below fitLevelB, scale 0.6 and fitScaleTall 1.2
                // give a target of 2.0, pivoting on the tap's x and the view's centre y.
                if (view.getScaledHeight() < fitLevelB) {
                    zoom = fitScaleTall / scale;
                    zoomAnimator.setPivotX(e.getX());
                    zoomAnimator.setPivotY(view.getCenterY());
                } else {
                    zoom = fitScaleWide / scale;
                    zoomAnimator.setPivotX(view.getCenterX());
                    zoomAnimator.setPivotY(view.getCenterY());
                }
            } else {
                int level = view.getScaledWidth();
                // At exactly fitLevelA the target becomes four times the current scale around the
                // tap: scale 0.5 gives 2.0.
                if (level == fitLevelA) {
                    zoom = scale * 4f;
                    zoomAnimator.setPivotX(e.getX());
                    zoomAnimator.setPivotY(e.getY());
                } else if (level < fitLevelA) {
                    zoom = fitScaleWide / scale;
                    zoomAnimator.setPivotX(view.getCenterX());
                    zoomAnimator.setPivotY(e.getY());
                } else {
                    zoom = fitScaleWide / scale;
                    zoomAnimator.setPivotX(view.getCenterX());
                    zoomAnimator.setPivotY(view.getCenterY());
                }
            }
        } else {
            if (view.getFitMode() == 1) {
                int f = view.getScaledHeight();
                // Same check as the landscape width branch, using the scaled height against
                // fitLevelB.
                if (f == fitLevelB) {
                    zoom = scale * 4f;
                    zoomAnimator.setPivotX(e.getX());
                    zoomAnimator.setPivotY(e.getY());
                } else if (f < fitLevelB) {
                    zoom = fitScaleTall / scale;
                    zoomAnimator.setPivotX(e.getX());
                    zoomAnimator.setPivotY(view.getCenterY());
                } else {
                    zoom = fitScaleTall / scale;
                    zoomAnimator.setPivotX(view.getCenterX());
                    zoomAnimator.setPivotY(view.getCenterY());
                }
            } else {
                int level = view.getScaledWidth();
                if (level < fitLevelA) {
                    zoom = fitScaleWide / scale;
                    zoomAnimator.setPivotX(view.getCenterX());
                    zoomAnimator.setPivotY(e.getY());
                } else {
                    zoom = fitScaleTall / scale;
                    zoomAnimator.setPivotX(view.getCenterX());
                    zoomAnimator.setPivotY(view.getCenterY());
                }
            }
        }
        zoomAnimator.setTargetScale(zoom);
        view.animateWith(zoomAnimator);
    }

    /** Stops the animation. */
    private void stopAnimation() {
        view.stopAnimation();
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // While a zoom animation runs, or when the tap detector consumes the event, nothing else
        // happens; the method still returns true so the view keeps receiving the gesture.
        if (!animating && !tapDetector.onTouchEvent(e)) {
            // Fling is only checked with one finger; FlingGestureListener returns true only from
            // onFling, so this fires on the lifting event of a fling.
            if (e.getPointerCount() == 1 && flingDetector.onTouchEvent(e)) {
                startFling();
            }
            if (e.getAction() == MotionEvent.ACTION_UP) {
                // Finger up settles the gesture: recentre, clamp, and possibly snap back to the
                // fit scale.
                finishGesture();
            } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
                // Stops a running fling so the image stays under the finger.
                stopAnimation();
                downPoint.x = e.getX();
                downPoint.y = e.getY();
                if (stateListener != null) {
                    stateListener.onTranslate(downPoint.x, downPoint.y);
                }
                touchDown = true;
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                if (e.getPointerCount() > 1) {
                    multiTouching = true;
                    if (pinchStartSpan > 0) {
                        secondPinchState.setPointsFromEvent(e);
                        secondPinchState.getDistance();
                        float s = secondPinchState.distance;
                        // Equal spacing means no zoom change, so the move is skipped.
                        if (pinchStartSpan != s) {
                            // Get the correct zoom for pinching in or pinching out.
                            float zoom = ((s / pinchStartSpan) * baseScale);
                            // Zooms above maxScale are dropped here; below minScale, scaleAt
                            // clamps the scale and leaves the position alone.
                            if (zoom <= maxScale) {
                                // distance is scaled up only for updateSecondPoint and divided
                                // back, so the per-unit distance stored at pinch start never
                                // compounds between moves.
                                pinchState.distance *= zoom;
                                pinchState.updateSecondPoint();
                                pinchState.distance /= zoom;
                                // The second point recomputed from the midpoint becomes the new
                                // image position.
                                scaleAt(zoom, pinchState.secondPoint.x, pinchState.secondPoint.y);
                            }
                        }
                    } else { // Start pinching (first touches).
                        // Runs once per pinch; pinchStartSpan stays nonzero until finishGesture.
                        pinchStartSpan = GeometryUtils.spacing(e); // get the span between the points
                        GeometryUtils.midPoint(e, midPoint); // get the midpoint between fingers

                        // Remember the fingers' midpoint, the image position and
                        // the distance relative to the current scale.
                        pinchState.setFirstPoint(midPoint);
                        pinchState.setSecondPoint(translation);
                        pinchState.getDistance();
                        pinchState.getAngle();
                        // Stored relative to scale 1 so later moves can multiply by the absolute
                        // zoom.
                        pinchState.distance /= baseScale;
                    }
                } else if (!touchDown) {
                    // A single-finger move without a preceding down event starts a new drag.
                    touchDown = true;
                    downPoint.x = e.getX();
                    downPoint.y = e.getY();
                    // Position is re-read from the view so the drag starts from where the image is
                    // drawn.
                    translation.x =  view.getImageX();
                    translation.y =  view.getImageY();
                } else if (!multiTouching) {
                    if (translateBy(e.getX(), e.getY())) {
                        view.redraw();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Ends the gesture and returns the image to a position within its bounds
     * if needed.
     */
    protected void finishGesture() {
        // Called on finger up and from AnimatorCallback when a zoom animation ends.
        multiTouching = false;
        pinchStartSpan = 0;
        // The next pinch starts from the scale reached now.
        baseScale =scale;
        // An axis that fits inside the view is put back to the view centre.
        if (!overflowX) {
            translation.x = centerX;
        }
        if (!overflowY) {
            translation.y = centerY;
        }
        clampTranslation();
        // When the image fits on both axes, the scale snaps to fitScaleWide in landscape or
        // fitScaleTall otherwise, and baseScale follows so a later pinch starts from it.
        if (!overflowX && !overflowY) {
            if (view.isLandscape()) {
                scale = fitScaleWide;
                baseScale = fitScaleWide;
            } else {
                scale = fitScaleTall;
                baseScale = fitScaleTall;
            }
        }
        view.setScale(scale);
        view.setPosition(translation.x, translation.y);
        if (stateListener != null) {
            stateListener.onScale(scale);
            stateListener.onRotate(translation.x, translation.y);
        }
        view.redraw();
    }
    
    
    /**
     * Sets an absolute scale with the image moved to (x, y); used per pinch move and per zoom
     * animation step.
     */
    protected void scaleAt(float scale, float x, float y) {
        this.scale = scale;
        // Clamp to the scale limits; the position follows only within them.
        if (this.scale > maxScale) {
            this.scale = maxScale;
        } else if (this.scale < minScale) {
            this.scale = minScale;
        } else {
        	translation.x =  x;
            translation.y =  y;
        }
        // Bounds must follow the new size before the next clamp or drag.
        updateBounds();
        view.setScale(this.scale);
        view.setPosition(translation.x, translation.y);
        if (stateListener != null) {
            stateListener.onScale(this.scale);
            stateListener.onRotate(translation.x, translation.y);
        }
        view.redraw();
    }

    /**
     * Translates the image by the distance from the last touch point, kept
     * within the translation bounds.
     * @param px The new x position.
     * @param py The new y position.
     * @return True if the image was translated, false otherwise.
     */
    protected boolean translateBy(float px, float py) {
        touchPoint.x = px;
        touchPoint.y = py;
        // Delta from the previous point: moving from (100, 50) to (130, 50) gives +30 on x and 0
        // on y.
        float translateX = touchPoint.x - downPoint.x;
        float translateY = touchPoint.y - downPoint.y;
        // Only continue if the point has changed.
        if (translateX != 0 || translateY != 0) {
            // Only axes wider or taller than the view move; a fitting axis ignores the drag.
            if (overflowX) {
                translation.x = translateX + translation.x;
            }
            if (overflowY) {
               translation.y = translateY + translation.y;
            }
            clampTranslation();
            // The current point becomes the new reference, so each call applies only the movement
            // since the previous one.
            downPoint.x = touchPoint.x;
            downPoint.y = touchPoint.y;
            // When neither axis overflows, nothing moves and false is returned, so onTouch skips
            // the redraw.
            if (overflowX || overflowY) {
                view.setPosition(translation.x, translation.y);
                if (stateListener != null) {
                    stateListener.onRotate(translation.x, translation.y);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the maximum scale.
     * @param maxScale the maximum scale.
     */
    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * Sets the minimum scale.
     * @param minScale the minimum scale.
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    /**
     * Sets the image click listener.
     * @param listener the OnClickListener.
     */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /** Sets the image fit level A value. */
    protected void setFitLevelA(int value) {
        fitLevelA = value;
    }

    /** Sets the image fit level B value. */
    protected void setFitLevelB(int value) {
        fitLevelB = value;
    }

    /** Sets the scale used when the view is in landscape fit. */
    protected void setFitScaleWide(float value) {
        fitScaleWide = value;
    }

    /** Sets the scale used when the view is not in landscape fit. */
    protected void setFitScaleTall(float value) {
        fitScaleTall = value;
    }

    /** Modify the translation values to cause the image to stay within its bounds. */
    protected void clampTranslation() {
        // Bounds come from updateBounds; an axis that is not overflowing keeps whatever values it
        // last held, initially 0 to the view size.
        if (translation.x < minX) {
        	translation.x = minX;
        } else if (translation.x > maxX) {
        	translation.x = maxX;
        }
        if (translation.y < minY) {
        	translation.y = minY;
        } else if (translation.y > maxY) {
        	translation.y = maxY;
        }
    }

    /** Updates the bounds of the image translation. */
    protected void updateBounds() {
        // Image size at the current scale, rounded to whole pixels.
        int width = Math.round(imageWidth * scale);
        int height = Math.round(imageHeight * scale);
        overflowX = width > viewWidth;
        overflowY = height > viewHeight;
        if (overflowX) {
            // The position may move half the overflow either side of centre. Example: a 400 px
            // wide image at scale 2 is 800 px in a 480 px view; stretch is 160, so with centre
            // 240, x ranges from 80 to 400.
            float stretch = (width - viewWidth) / 2f;
            minX =  centerX - stretch;
            maxX =  stretch + centerX;
        }
        if (overflowY) {
            float stretch = (height - viewHeight) / 2f;
            minY =centerY - stretch;
            maxY =  stretch + centerY;
        }
    }
}
