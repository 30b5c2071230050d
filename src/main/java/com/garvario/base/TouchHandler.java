package com.garvario.base;

import android.view.GestureDetector;

/**
 * A screen's own touch handling, used by BaseActivity.onTouchEvent in place of the default.
 */
public interface TouchHandler {
	GestureDetector getGestureDetector();
}
