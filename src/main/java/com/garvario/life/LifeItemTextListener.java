/*
 * Hands each text chosen in the activity's middle view to LifeItemActivity.applyFilter, together
 * with the activity and that view.
 */
package com.garvario.life;

import com.garvario.view.ViewMiddle;

class LifeItemTextListener implements ViewMiddle.MiddleTextCallback {
	final LifeItemActivity activity;

	LifeItemTextListener(LifeItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelected(String text) {
		LifeItemActivity.applyFilter(activity, activity.middleView, text);
	}
}
