/*
 * Passes every touch on its view to the activity's gestureDetector and returns the detector's
 * result, so the event counts as consumed only when the detector handles it.
 */
package com.tools.garvario;

import android.view.MotionEvent;
import android.view.View;

class HistoryTouchForwarder implements View.OnTouchListener
{
    final HistroyActivity activity;

    HistoryTouchForwarder(HistroyActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        return this.activity.gestureDetector.onTouchEvent(event);
    }
}
