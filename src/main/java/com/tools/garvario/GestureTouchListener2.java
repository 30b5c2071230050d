/*
 * Sends each touch on the view to an optional extra listener first, then to the view's gesture
 * detector.
 */
package com.tools.garvario;

import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener2 implements View.OnTouchListener {
	final GestureImageView view;
	GestureTouchListener2(GestureImageView view) {
		this.view=view;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        if(view.touchListener != null) {
            // The extra listener's return value is ignored, so only the gesture detector decides
            // whether the touch is consumed.
            view.touchListener.onTouch(v, event);
        }
		return view.gestureDetector.onTouch(v, event);
	}
}
