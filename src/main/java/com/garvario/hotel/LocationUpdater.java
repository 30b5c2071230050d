/*
 * Runs on the activity's uiHandler. It compares the stored gxpos and gypos preferences with the
 * activity's xPos and yPos, and it reposts mapRunnable after maxDelay in every case.
 */
package com.garvario.hotel;

import com.garvario.util.AppUtils;

/**
 * Periodically checks the stored location and refreshes the activity's
 * location fields when both coordinates have changed.
 */
class LocationUpdater implements Runnable {

	final HotelListActivity activity;

	LocationUpdater(HotelListActivity hotelListActivity) {
		this.activity = hotelListActivity;
	}

	@Override
	public synchronized void run() {

		// If either stored coordinate still equals the held one, nothing is taken.
		if (this.activity.getStringPref("gxpos", "").equals(this.activity.xPos)) {
		} else if (this.activity.getStringPref("gypos", "").equals(this.activity.yPos)) {
		} else {
			this.activity.xPos = this.activity.getStringPref("gxpos", "");
			this.activity.yPos = this.activity.getStringPref("gypos", "");
			// The "市" suffix is dropped before saving as hcity, e.g. "北京市" becomes "北京".
			this.activity.searchCity = this.activity.getStringPref("gcity", "").replace("市", "");
			AppUtils.getInstance().putPrefString("hcity", this.activity.searchCity);
		}
		this.activity.uiHandler.postDelayed(this.activity.mapRunnable, this.activity.maxDelay);
	}
}
