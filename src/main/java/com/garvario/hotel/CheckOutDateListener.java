/*
 * Stores the date picked for checkout in HotelNearSrhActivity's shared checkout fields and then
 * redraws the checkout labels from those fields. Unlike CheckInDateListener, it makes no
 * comparison with the check-in date, so the picked day is kept as given.
 */
package com.garvario.hotel;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class CheckOutDateListener implements DatePickerDialog.OnDateSetListener {

    final HotelNearSrhActivity activity;

    CheckOutDateListener(HotelNearSrhActivity hotelNearSrhActivity) {
        this.activity = hotelNearSrhActivity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The month is stored zero-based, as DatePicker delivers it, and the fields are set before
        // setDateText so the label is built from the new values.
        this.activity.checkoutYear = year;
        this.activity.checkoutMonth = monthOfYear;
        this.activity.checkoutDay = dayOfMonth;
        this.activity.setDateText(this.activity.checkoutView, this.activity.checkoutDescView, this.activity.checkoutYear, this.activity.checkoutMonth, this.activity.checkoutDay);
    }
}
