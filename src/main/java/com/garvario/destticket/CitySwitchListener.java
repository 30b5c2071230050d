/*
 * Click handler that opens the city-switch screen through the owning activity's startActivityNew
 * helper; the bundle it passes is always empty and carries no extras.
 */
package com.garvario.destticket;

import android.os.Bundle;
import android.view.View;

import com.garvario.about.SwitchCityActivity;

class CitySwitchListener implements View.OnClickListener {

    final DestTicketActivity activity;

    CitySwitchListener(DestTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        activity.startActivityNew(SwitchCityActivity.class, bundle);
    }
}
