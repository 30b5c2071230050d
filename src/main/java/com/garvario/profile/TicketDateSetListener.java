/*
 * Copies the date chosen in a DatePickerDialog into the activity's year, month and day fields,
 * then calls setDefaultDate to apply them.
 */
package com.garvario.profile;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class TicketDateSetListener implements DatePickerDialog.OnDateSetListener {
   final OrderTicketInfoSubmitActivity activity;

   TicketDateSetListener(OrderTicketInfoSubmitActivity orderTicketInfoActivity) {
      this.activity = orderTicketInfoActivity;
   }

   @Override
   public void onDateSet(DatePicker view, int year, int month, int day) {
      // DatePicker reports the month zero-based, so January arrives as 0 and is stored unchanged.
      this.activity.year = year;
      this.activity.month = month;
      this.activity.day = day;
      this.activity.setDefaultDate();
   }
}
