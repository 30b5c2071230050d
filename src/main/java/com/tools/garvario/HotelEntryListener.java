/*
 * On click, launches HotelSrhActivity via LifeMainActivity's startActivityWithExtras, handing it a
 * fresh empty Bundle of extras.
 */
package com.tools.garvario;

import android.os.Bundle;

import com.garvario.base.OnButtonClickListener;
import com.garvario.hotel.HotelSrhActivity;

/**
 * Opens the hotel search activity.
 */
class HotelEntryListener implements OnButtonClickListener {

	final LifeMainActivity activity;

	HotelEntryListener(LifeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick() {
		Bundle extras = new Bundle();
		activity.startActivityWithExtras(HotelSrhActivity.class, extras);
	}
}
