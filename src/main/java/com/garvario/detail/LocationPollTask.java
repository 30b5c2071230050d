/*
 * Polls for a chosen city. While none is chosen it re-posts initRunnable after longDelayMs; once
 * one is chosen it calls initEmpty and removes pending initRunnable posts.
 */
package com.garvario.detail;

class LocationPollTask implements Runnable{
	final MovieCinemaActivity activity;
	LocationPollTask(MovieCinemaActivity activity)
	{
		super();
		this.activity=activity;

	}

	public synchronized void run() {
		if(!activity.isCityChosen())
			activity.mainHandler.postDelayed(
			activity.initRunnable, activity.longDelayMs);
		else {
			activity.initEmpty();
			activity.mainHandler.removeCallbacks(activity.initRunnable);
		}	
	}
}
