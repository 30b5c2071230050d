package com.garvario.hotel;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.garvario.util.AppUtils;

class SrhCheckInDateListener implements DatePickerDialog.OnDateSetListener {

    final HotelSrhActivity activity;

    SrhCheckInDateListener(HotelSrhActivity hotelSrhActivity) {
        this.activity = hotelSrhActivity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.activity.checkinYear = year;
        this.activity.checkinMonth = monthOfYear;
        this.activity.checkinDay = dayOfMonth;
        this.activity.setDateText(this.activity.checkinView, this.activity.checkinDescView, this.activity.checkinYear, this.activity.checkinMonth, this.activity.checkinDay);

        // A gap of zero or fewer days means checkout is not after check-in; checkout is moved to
        // the day after the new check-in, then the checkout label is redrawn.
        if (AppUtils.getInstance().daysBetween(this.activity.checkinView.getText().toString(), this.activity.checkoutView.getText().toString()) <= 0) {
            this.activity.updateCheckoutDate(AppUtils.getInstance().parseDate(this.activity.checkinView.getText().toString()), 1);
            this.activity.setDateText(this.activity.checkoutView, this.activity.checkoutDescView, this.activity.checkoutYear, this.activity.checkoutMonth, this.activity.checkoutDay);
        }
    }
}
