/*
 * Click handler that closes the hotel order submit screen by finishing the activity given to its
 * constructor.
 */
package com.garvario.profile;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final OrderHotelInfoSubmitActivity activity;

    CloseClickListener(OrderHotelInfoSubmitActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.finish();
    }
}
