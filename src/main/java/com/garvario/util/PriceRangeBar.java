/*
 * Each thumb position is kept as a fraction from 0 to 1, with normalizedMin never above
 * normalizedMax. Fractions convert to values of T through the fixed limits, and to pixels through
 * the view width minus one thumb radius at each end. A press picks the nearer thumb, and each move
 * and the final lift reposition it against the other thumb, then redraw and report. The setters
 * clamp the same way but do not call the listener.
 */
package com.garvario.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with two thumbs picking a price range between a fixed lowest and highest value. The
 * listener is told the picked range while a thumb is dragged and when it is let go.
 */
public class PriceRangeBar<T extends Number> extends View {

	public interface PriceRangeListener<T> {
		void onPriceRangeChanged(PriceRangeBar<?> bar, T minValue, T maxValue);
	}

	private final T absoluteMin;
	private final T absoluteMax;
	/**
	 * Cached as doubles so the arithmetic works for any Number subtype.
	 */
	private final double minLimit;
	private final double maxLimit;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private double normalizedMin = 0d;
	private double normalizedMax = 1d;
	/** 0 none, 1 the low thumb, 2 the high thumb. */
	private int pressedThumb = 0;
	private PriceRangeListener<T> listener;

	public PriceRangeBar(T absoluteMin, T absoluteMax, Context context) {
		super(context);
		this.absoluteMin = absoluteMin;
		this.absoluteMax = absoluteMax;
		minLimit = absoluteMin.doubleValue();
		maxLimit = absoluteMax.doubleValue();
		// 12 dp in pixels, which also sets the view's height (two radii) and the track's inset at
		// each end.
		thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
	}

	public void setMinValue(T value) {
		// It cannot pass the high thumb: with a range of 0..0.5, asking for 0.8 gives 0.5, so when
		// raising both ends, set the max first.
		normalizedMin = Math.min(normalize(value), normalizedMax);
		invalidate();
	}

	public void setMaxValue(T value) {
		normalizedMax = Math.max(normalize(value), normalizedMin);
		invalidate();
	}

	private T getMinValue() {
		return toValue(normalizedMin);
	}

	private T getMaxValue() {
		return toValue(normalizedMax);
	}

	public void setPriceRangeListener(PriceRangeListener<T> listener) {
		this.listener = listener;
	}

	private double normalize(T value) {
		// Equal limits would divide by zero, so every value maps to the low end.
		if (maxLimit == minLimit) {
			return 0d;
		}
		return Math.max(0d, Math.min(1d, (value.doubleValue() - minLimit) / (maxLimit - minLimit)));
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		// With limits 100 and 500, a fraction of 0.25 gives 200. Integer and Long results are
		// rounded, not truncated.
		double v = minLimit + normalized * (maxLimit - minLimit);
		if (absoluteMin instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(v));
		} else if (absoluteMin instanceof Long) {
			return (T) Long.valueOf(Math.round(v));
		} else if (absoluteMin instanceof Float) {
			return (T) Float.valueOf((float) v);
		}
		return (T) Double.valueOf(v);
	}

	private float toScreenX(double normalized) {
		// With a width of 224 and a radius of 12, the track spans 200 pixels, so a fraction of 0.5
		// sits at x = 112.
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private double toNormalized(float x) {
		float width = getWidth() - 2 * thumbRadius;
		if (width <= 0) {
			return 0d;
		}
		return Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width constraint, it falls back to 200 pixels.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200
				: MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, (int) (thumbRadius * 2));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
		paint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
		canvas.drawLine(toScreenX(normalizedMin), y, toScreenX(normalizedMax), y, paint);
		canvas.drawCircle(toScreenX(normalizedMin), y, thumbRadius, paint);
		canvas.drawCircle(toScreenX(normalizedMax), y, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float toMin = Math.abs(event.getX() - toScreenX(normalizedMin));
			float toMax = Math.abs(event.getX() - toScreenX(normalizedMax));
			// A press more than two radii from both thumbs grabs nothing and returns false, so the
			// event passes on. On a tie the low thumb is taken only when it sits at the far right,
			// so stacked thumbs can always be pulled apart.
			pressedThumb = Math.min(toMin, toMax) > 2 * thumbRadius ? 0
					: (toMin < toMax || (toMin == toMax && normalizedMin == 1d) ? 1 : 2);
			if (pressedThumb != 0 && getParent() != null) {
				// Stops a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return pressedThumb != 0;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (pressedThumb == 1) {
				normalizedMin = Math.min(toNormalized(event.getX()), normalizedMax);
			} else if (pressedThumb == 2) {
				normalizedMax = Math.max(toNormalized(event.getX()), normalizedMin);
			}
			if (pressedThumb != 0) {
				invalidate();
				if (listener != null) {
					listener.onPriceRangeChanged(this, getMinValue(), getMaxValue());
				}
			}
			// ACTION_UP first applies and reports the final position, then releases the thumb.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				pressedThumb = 0;
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = 0;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
