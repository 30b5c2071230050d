package com.garvario.detail;

class LocationRefreshTask implements Runnable{
	final MovieCinemaActivity activity;

	LocationRefreshTask(final MovieCinemaActivity paramMovieCinemaAct) {
		this.activity = paramMovieCinemaAct;
	}

	/**
	 * Updates the stored position and address only when both gxpos and gypos differ. It always
	 * posts reloadRunnable again after shortDelayMs.
	 */
	public synchronized void run() {
		if (!this.activity.getSetting(
				"gxpos", "").equals(
				this.activity.cityName)
				&& !this.activity.getSetting(
						"gypos", "").equals(
						this.activity.movieName)) {
			this.activity.cityName = this.activity.getSetting(
					"gxpos", "");
			this.activity.movieName = this.activity.getSetting(
					"gypos", "");
			this.activity.addressView.setText(this.activity.getSetting(
					"gaddress", ""));
		}
		this.activity.delayHandler.postDelayed(
						this.activity.reloadRunnable,
						this.activity.shortDelayMs);
	}
}
