/*
 * Scroll view that reports its vertical scroll offset to a listener on every touch event it gets.
 * On finger release it also posts a message, delayed by 5 ms, to a ScrollCheckHandler bound to
 * this view.
 */
package com.garvario.base;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	/**
	 * The last reported offset. It is updated only while a listener is set.
	 */
	int scrollY;
	Handler scrollHandler = new ScrollCheckHandler(this);
	OnScrollChangedListener listener;

	public interface OnScrollChangedListener {
		public void onScrollChanged(int scrollY);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.listener = listener;
	}

	public MyScrollView(Context context) {
		this(context, null);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The offset is read before ScrollView handles the event, so the reported value lags by one
	 * event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (listener != null)
			listener.onScrollChanged(scrollY = getScrollY());
		switch (ev.getAction()) {
		// The delay lets the handler run after the release is processed. The handler is given this
		// view when it is created.
		case MotionEvent.ACTION_UP:
			scrollHandler.sendMessageDelayed(
					scrollHandler.obtainMessage(), 5);
			break;
		}
		return super.onTouchEvent(ev);
	}
}
