/*
 * Acts as one polling step: while the activity has no X position it reposts listRunnable after
 * minDelay, and once a position exists it hides loading, refreshes, and cancels any pending
 * listRunnable posts.
 */
package com.garvario.hotel;

import com.garvario.model.ShareHandler;

class LocationPollTask implements Runnable {

	final HotelListActivity activity;
	
	LocationPollTask(HotelListActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public synchronized void run() {
		//查询gps定位成功后主动执行查询（简单的轮询方式）
		if (!activity.hasXPos()) {
			activity.delayHandler.postDelayed(activity.listRunnable, activity.minDelay);
		} else {
			ShareHandler.create(1, activity).hideLoading("");
			activity.refresh();
			activity.delayHandler.removeCallbacks(activity.listRunnable);
		}
	}
}
