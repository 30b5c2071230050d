/*
 * Stand-in for com.slidingmenu.lib.SlidingMenu (jfeinstein10's SlidingMenu; not served by any
 * registry). It holds the activity's content (above) and the menu (behind): the menu lies over
 * the left part of the content, as wide as the view less the behind offset, hidden until
 * toggled; a tap on the content beside the open menu closes it. There is no sliding animation,
 * so the fade degree and the touch mode change nothing.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private final FrameLayout above;
	private final FrameLayout behind;
	private int behindOffset;
	private int shadowWidth;
	private int shadowDrawableRes;

	public SlidingMenu(Context context) {
		super(context);
		above = new FrameLayout(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind = new FrameLayout(context);
		behind.setClickable(true);
		behind.setVisibility(GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The view holding the activity's content. */
	public FrameLayout getContent() {
		return above;
	}

	/** The view holding the menu. */
	public FrameLayout getMenu() {
		return behind;
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawableRes = resId;
		invalidate();
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void toggle() {
		behind.setVisibility(behind.getVisibility() == VISIBLE ? GONE : VISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		((LayoutParams) behind.getLayoutParams()).width = Math.max(0, width - behindOffset);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return behind.getVisibility() == VISIBLE && event.getX() > behind.getRight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (behind.getVisibility() == VISIBLE && event.getActionMasked() == MotionEvent.ACTION_UP) {
			toggle();
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (behind.getVisibility() == VISIBLE && shadowWidth > 0 && shadowDrawableRes != 0) {
			Drawable shadow = getResources().getDrawable(shadowDrawableRes);
			shadow.setBounds(behind.getRight(), 0, behind.getRight() + shadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}
}
