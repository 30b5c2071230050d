/*
 * Saves the picked checkout date into HotelSrhActivity's fields and redraws its checkout label.
 * Unlike SrhCheckInDateListener, which moves checkout forward when needed, this listener makes no
 * comparison with the check-in date.
 */
package com.garvario.hotel;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class SrhCheckOutDateListener implements DatePickerDialog.OnDateSetListener {

    final HotelSrhActivity activity;

    SrhCheckOutDateListener(HotelSrhActivity hotelSrhActivity) {
        this.activity = hotelSrhActivity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.activity.checkoutYear = year;
        this.activity.checkoutMonth = monthOfYear;
        this.activity.checkoutDay = dayOfMonth;
        this.activity.setDateText(this.activity.checkoutView, this.activity.checkoutDescView, this.activity.checkoutYear, this.activity.checkoutMonth, this.activity.checkoutDay);
    }
}
