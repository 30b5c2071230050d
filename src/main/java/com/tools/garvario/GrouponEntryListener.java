/*
 * Starts GrouponHdrActivity through the owning LifeMainActivity's startActivityWithExtras helper,
 * passing an empty Bundle so the target gets no parameters.
 */
package com.tools.garvario;

import android.os.Bundle;

import com.garvario.base.OnButtonClickListener;
import com.garvario.discount.GrouponHdrActivity;

/**
 * Opens the groupon main activity.
 */
class GrouponEntryListener implements OnButtonClickListener {

	final LifeMainActivity activity;

	GrouponEntryListener(LifeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick() {
		Bundle extras = new Bundle();
		activity.startActivityWithExtras(GrouponHdrActivity.class, extras);
	}
}
