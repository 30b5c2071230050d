/*
 * Touch listener for DiscountActivity that passes each MotionEvent to the activity's
 * gestureDetector.
 */
package com.garvario.discount;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch 监听器，交给手势检测处理。
 *
 */
class DiscountTouchListener implements View.OnTouchListener {

    private final DiscountActivity activity;

    DiscountTouchListener(DiscountActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's return value decides whether the view treats the touch as consumed.
        return activity.gestureDetector.onTouchEvent(event);
    }
}
