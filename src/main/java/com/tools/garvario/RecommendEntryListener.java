/*
 * Opens LifeSpecialSubActivity with a fixed title extra and favpage set to "N", using the owning
 * LifeMainActivity's startActivityWithExtras helper.
 */
package com.tools.garvario;

import android.os.Bundle;

import com.garvario.base.OnButtonClickListener;
import com.garvario.life.LifeSpecialSubActivity;

class RecommendEntryListener implements OnButtonClickListener {

	final LifeMainActivity activity;

	RecommendEntryListener(LifeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick() {
		Bundle extras = new Bundle();
		extras.putString("title", "推荐");
		extras.putString("favpage", "N");
		activity.startActivityWithExtras(LifeSpecialSubActivity.class, extras);
	}
}
