/*
 * Task callback that groups the returned output by shop into the activity's promote map, then
 * hands the list and map back to the adapter.
 */
package com.garvario.life;

import com.garvario.util.TaskManager;

class LifeShareCallback implements TaskManager.ResultCallback {
	final LifeItemActivity activity;

	LifeShareCallback(LifeItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String input, String output) {
		activity.dataParser.groupTuanByShop(output, activity.promoteMap);
		activity.adapter.setData(activity.shopList, activity.promoteMap,
				activity.cacheKey, activity.adapterCache, false);
	}
}
