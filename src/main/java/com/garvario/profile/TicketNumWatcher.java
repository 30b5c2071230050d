/*
 * Attached as a TextWatcher, it ignores the before and during callbacks and calls the activity's
 * refreshAmount after each edit, including one that empties the field.
 */
package com.garvario.profile;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Recomputes the order amount when the room count changes.
 */
class TicketNumWatcher implements TextWatcher {
    final OrderHotelInfoSubmitActivity activity;

    TicketNumWatcher(OrderHotelInfoSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.activity.refreshAmount();
    }
}
