/*
 * Date picker callback that writes the picked year, month and day into the hotel order activity's
 * fields, then has the activity recompute its amount.
 */
package com.garvario.profile;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final OrderHotelInfoSubmitActivity activity;

    DateSetListener(OrderHotelInfoSubmitActivity activity) {
        this.activity = activity;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public void onDateSet(DatePicker view, int year, int month, int day) {
        this.activity.dateYear = year;
        // DatePicker months run from 0 to 11, so the stored month is zero-based.
        this.activity.dateMonth = month;
        this.activity.dateDay = day;
        this.activity.refreshAmount();
    }
}
