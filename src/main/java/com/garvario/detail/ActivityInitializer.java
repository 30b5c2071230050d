/*
 * Forwards each touch event from the view it listens to into the hotel detail activity's gesture
 * detector and returns whether the detector consumed it.
 */
package com.garvario.detail;

import android.view.MotionEvent;
import android.view.View;

class ActivityInitializer implements View.OnTouchListener {
    final HDActivity activity;

    ActivityInitializer(HDActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return this.activity.gestureDetector.onTouchEvent(event);
    }
}
