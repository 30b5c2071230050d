package com.garvario.detail;

class LocationRefreshTask implements Runnable{
	final MovieCinemaActivity activity;

	LocationRefreshTask(final MovieCinemaActivity activity) {
		this.activity = activity;
	}

	/**
	 * Updates the stored position and address when gxpos or gypos differs. It always posts
	 * reloadRunnable again after shortDelayMs.
	 */
	public synchronized void run() {
		if (!this.activity.getStringPref(
				"gxpos", "").equals(
				this.activity.cityName)
				|| !this.activity.getStringPref(
						"gypos", "").equals(
						this.activity.movieName)) {
			this.activity.cityName = this.activity.getStringPref(
					"gxpos", "");
			this.activity.movieName = this.activity.getStringPref(
					"gypos", "");
			this.activity.addressView.setText(this.activity.getStringPref(
					"gaddress", ""));
		}
		this.activity.delayHandler.postDelayed(
						this.activity.reloadRunnable,
						this.activity.shortDelayMs);
	}
}
