/*
 * Stores the "lng" and "lat" numbers from a location result as the activity's Y and X positions,
 * refreshes the list with them, then hides the loading indicator.
 */
package com.garvario.hotel;

import com.garvario.model.ShareHandler;
import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;

class LocationCallback implements TaskManager.ResultCallback {

	final HotelListActivity activity;
	
	LocationCallback(HotelListActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onResult(String key, String result) {
        // Any leading quoted key and colon is stripped, so only the number remains.
        activity.hotelYPos = AppUtils.getInstance().extractJsonNumber(result, "lng").replace("\"lng\":", "");
        activity.hotelXPos = AppUtils.getInstance().extractJsonNumber(result, "lat").replace("\"lat\":", "");
        activity.refresh();
        ShareHandler.create(1, activity).hideLoading("");
	}

}
