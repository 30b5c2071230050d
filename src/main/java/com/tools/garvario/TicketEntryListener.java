package com.tools.garvario;

import android.os.Bundle;

import com.garvario.base.EntryListener;
import com.garvario.destticket.DestTicketActivity;

class TicketEntryListener implements EntryListener {

	final LifeMainActivity activity;

	TicketEntryListener(LifeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEntry() {
		// Opens DestTicketActivity with an empty bundle of extras.
		Bundle extras = new Bundle();
		activity.startActivityWithExtras(DestTicketActivity.class, extras);
	}
}
