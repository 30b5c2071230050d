/*
 * Opens LifeItemActivity through the owning LifeMainActivity's startActivityWithExtras, with a
 * fixed type extra, an empty searchwd and subtype, lifepopsort "5" and dist "1.0", all passed as
 * strings.
 */
package com.tools.garvario;

import android.os.Bundle;

import com.garvario.base.OnButtonClickListener;
import com.garvario.life.LifeItemActivity;

/**
 * Opens the food list.
 */
class FoodEntryListener implements OnButtonClickListener {

	final LifeMainActivity activity;

	FoodEntryListener(LifeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick() {
		Bundle extras = new Bundle();
		extras.putString("type", "美食");
		extras.putString("searchwd", "");
		extras.putString("subtype", "");
		extras.putString("lifepopsort", "5");
		extras.putString("dist", "1.0");
		activity.startActivityWithExtras(LifeItemActivity.class, extras);
	}
}
