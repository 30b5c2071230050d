package com.garvario.base;

import android.os.Handler;
import android.os.Message;

/**
 * Follows a MyScrollView after the finger lifts: while the position still changes it reports it
 * and checks again 5 ms later.
 */
class ScrollCheckHandler extends Handler {
	private final MyScrollView view;

	ScrollCheckHandler(MyScrollView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (view.scrollY != view.getScrollY()) {
			view.scrollY = view.getScrollY();
			if (view.listener != null)
				view.listener.onScrollChanged(view.scrollY);
			sendMessageDelayed(obtainMessage(), 5);
		}
	}
}
