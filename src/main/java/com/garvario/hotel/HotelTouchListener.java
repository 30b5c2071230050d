/*
 * Passes each touch on the view to HotelActivity's gestureDetector. The event counts as consumed
 * only when the detector handles it; otherwise the view handles it as usual.
 */
package com.garvario.hotel;

import android.view.MotionEvent;
import android.view.View;

/**
 * Invokes gesture handler when activity view is touched.
 */
class HotelTouchListener implements View.OnTouchListener {

    final HotelActivity activity;

    HotelTouchListener(HotelActivity ht) {
        this.activity = ht;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return false;
    }
}
