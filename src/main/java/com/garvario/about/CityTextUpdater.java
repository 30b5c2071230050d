/*
 * Runnable that copies the "gcity" preference, with every "市" removed, into the activity's city
 * label. If the preference is empty, the label is left alone.
 */
package com.garvario.about;

class CityTextUpdater implements Runnable {
	final SwitchCityActivity activity;

	CityTextUpdater(SwitchCityActivity activity) {
		this.activity = activity;
	}

	public synchronized void run() {
		if (!activity.getStringPref("gcity", "").equals("")) {
			activity.cityTextView.setText(activity.getStringPref("gcity", "").replace("市", ""));
		}
	}
}
