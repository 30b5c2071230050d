/*
 * Draws its drawable itself rather than through ImageView. The canvas is translated to (imageX,
 * imageY) and then scaled, around bounds centred on the origin. setupCanvas runs on layout and
 * fits the image, then builds a fresh GestureTouchListener with the fit and limit scales. The
 * listener and the animation thread move the image through setScale and setPosition and then call
 * redraw. waitForDraw lets another thread block until the next onDraw.
 */
package com.tools.garvario;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * An image view whose image can be panned, pinch-zoomed, flung and double-tapped (ImageShowActivity).
 * It draws its drawable itself, centred on (imageX, imageY) at the current scale;
 * GestureTouchListener turns touches into those values and an ImageAnimationThread steps the
 * fling, zoom and pan animations.
 */
public class GestureImageView extends ImageView {

	/**
	 * Limits are multiples of the fit scale, so 5 means five times the fitted size.
	 */
	private static final float MAX_SCALE = 5f;
	private static final float MIN_SCALE = 0.75f;

	/**
	 * Starts with no permits, and each onDraw adds one only when none is held, so at most one
	 * permit ever waits for waitForDraw.
	 */
	private final Semaphore drawLock = new Semaphore(0);
	private ImageAnimationThread animator;
	private Drawable image;
	private float imageX;
	private float imageY;
	private float scale = 1f;
	private float centerX;
	private float centerY;
	private int displayWidth;
	private int displayHeight;
	private int fitMode;
	/**
	 * Stays false until setupCanvas succeeds; until then onDraw skips the image, and
	 * setImageDrawable clears it so the next layout refits.
	 */
	private boolean laidOut = false;
	private OnClickListener clickListener;
	/** An extra touch listener set by the screen; told every touch before the gestures are. */
	OnTouchListener touchListener;
	GestureTouchListener gestureDetector;

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new thread on each attach; detaching stops it, so animateWith on a detached view has
		// no effect.
		animator = new ImageAnimationThread(this, "GestureImageViewAnimator");
		animator.setDaemon(true);
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animator != null) {
			animator.stopAnimation();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the full size offered, whatever the spec mode, so the view fills its parent's
		// space.
		displayWidth = MeasureSpec.getSize(widthMeasureSpec);
		displayHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(displayWidth, displayHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Refits on a size change, or after a new drawable cleared laidOut.
		if (changed || !laidOut) {
			setupCanvas(displayWidth, displayHeight);
		}
	}

	/** Fits the image inside the view, centred, and hands the sizes to a new GestureTouchListener. */
	private void setupCanvas(int width, int height) {
		// Returns with laidOut still false, so nothing is drawn until a drawable with a positive
		// intrinsic size is laid out.
		if (image == null || getImageWidth() <= 0 || getImageHeight() <= 0) {
			return;
		}
		// For a 400×300 image the bounds are (-200,-150,200,150), centred on the origin that
		// onDraw translates to imageX/imageY.
		int halfWidth = Math.round(getImageWidth() / 2f);
		int halfHeight = Math.round(getImageHeight() / 2f);
		float fitScaleWide = (float) width / getImageWidth();
		float fitScaleTall = (float) height / getImageHeight();
		// For a 1080×1920 view and a 400×300 image: wide is 2.7, tall is 6.4, and the smaller,
		// 2.7, fits the whole image.
		scale = Math.min(fitScaleWide, fitScaleTall);
		centerX = width / 2f;
		centerY = height / 2f;
		imageX = centerX;
		imageY = centerY;
		fitMode = getResources().getConfiguration().orientation;
		image.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
		gestureDetector = new GestureTouchListener(this, width, height);
		// The floor follows the image's longer side. In the example above a landscape image gives
		// 0.75×2.7 = 2.025, and the ceiling is 5×2.7 = 13.5.
		gestureDetector.setMinScale(MIN_SCALE * (isLandscape() ? fitScaleWide : fitScaleTall));
		gestureDetector.setMaxScale(MAX_SCALE * scale);
		gestureDetector.setFitScaleWide(fitScaleWide);
		gestureDetector.setFitScaleTall(fitScaleTall);
		gestureDetector.setFitLevelA(width);
		gestureDetector.setFitLevelB(height);
		gestureDetector.setClickListener(clickListener);
		// Goes to super because this class's own setOnTouchListener only stores the screen's
		// listener in touchListener.
		super.setOnTouchListener(new GestureTouchListener2(this));
		laidOut = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (laidOut && image != null) {
			canvas.save();
			// Translate first, then scale, so the zoom is about the image centre, which sits at
			// (imageX, imageY).
			canvas.translate(imageX, imageY);
			canvas.scale(scale, scale);
			image.draw(canvas);
			canvas.restore();
		}
		if (drawLock.availablePermits() <= 0) {
			drawLock.release();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// The old drawable is detached so its invalidations no longer reach this view;
		// verifyDrawable accepts only the current one.
		if (image != null) {
			image.setCallback(null);
		}
		image = drawable;
		if (image != null) {
			image.setCallback(this);
		}
		laidOut = false;
		requestLayout();
		redraw();
	}

	@Override
	public Drawable getDrawable() {
		return image;
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == image || super.verifyDrawable(who);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
		// Updates a detector that already exists; setupCanvas hands the stored listener to each
		// new one.
		if (gestureDetector != null) {
			gestureDetector.setClickListener(listener);
		}
	}

	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		touchListener = listener;
	}

	/** Waits up to timeout ms for the next draw; true if it came. */
	public boolean waitForDraw(long timeout) throws InterruptedException {
		return drawLock.tryAcquire(timeout, TimeUnit.MILLISECONDS);
	}

	public void redraw() {
		postInvalidate();
	}

	public void animateWith(FlingAnimator animation) {
		if (animator != null) {
			animator.setAnimation(animation);
		}
	}

	public void stopAnimation() {
		if (animator != null) {
			animator.pauseAnimation();
		}
	}

	/** No screen listens to the transforms. */
	public TransformListener getTransformListener() {
		return null;
	}

	public int getImageWidth() {
		return image == null ? 0 : image.getIntrinsicWidth();
	}

	public int getImageHeight() {
		return image == null ? 0 : image.getIntrinsicHeight();
	}

	public int getScaledWidth() {
		return Math.round(getImageWidth() * scale);
	}

	public int getScaledHeight() {
		return Math.round(getImageHeight() * scale);
	}

	/**
	 * A square image counts as landscape, so its minimum scale uses the width fit.
	 */
	public boolean isLandscape() {
		return getImageWidth() >= getImageHeight();
	}

	/** The device orientation the image was fitted in (Configuration.ORIENTATION_*). */
	public int getFitMode() {
		return fitMode;
	}

	public float getScale() {
		return scale;
	}

	/**
	 * Setters do not invalidate; callers follow them with redraw, which works from any thread
	 * through postInvalidate.
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getImageX() {
		return imageX;
	}

	public float getImageY() {
		return imageY;
	}

	public void setPosition(float x, float y) {
		imageX = x;
		imageY = y;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}
}
