/*
 * When its button is clicked, launches DestTicketActivity through LifeMainActivity's
 * startActivityWithExtras with an empty Bundle.
 */
package com.tools.garvario;

import android.os.Bundle;

import com.garvario.base.OnButtonClickListener;
import com.garvario.destticket.DestTicketActivity;

class TicketEntryListener implements OnButtonClickListener {

	final LifeMainActivity activity;

	TicketEntryListener(LifeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick() {
		Bundle extras = new Bundle();
		activity.startActivityWithExtras(DestTicketActivity.class, extras);
	}
}
