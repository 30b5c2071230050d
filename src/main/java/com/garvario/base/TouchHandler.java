package com.garvario.base;

import android.view.GestureDetector;

/**
 * Lets a screen take over BaseActivity's touch handling with its own gesture detector.
 */
public interface TouchHandler {
	GestureDetector getGestureDetector();
}
