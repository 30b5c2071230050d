/*
 * Closes the ticket order submission activity when the attached view is clicked, by calling finish
 * on the activity passed in.
 */
package com.garvario.profile;

import android.view.View;

class TicketCloseClickListener implements View.OnClickListener {
   final OrderTicketInfoSubmitActivity activity;

   TicketCloseClickListener(OrderTicketInfoSubmitActivity orderTicketInfoActivity) {
      this.activity = orderTicketInfoActivity;
   }

   @Override
   public void onClick(View view) {
      this.activity.finish();
   }
}
