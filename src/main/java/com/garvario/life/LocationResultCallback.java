/*
 * Stores the coordinates from a geocoding reply on the activity, then hides the loading dialog
 * that LocationCheckTask opened.
 */
package com.garvario.life;

import com.garvario.model.ShareHandler;
import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;

//获取城市坐标完成回调
class LocationResultCallback implements TaskManager.ResultCallback {
final LifeItemActivity activity;

LocationResultCallback(LifeItemActivity activity) {
    this.activity = activity;
}

public void onResult(String key, String result) {
    // mapY is taken from "lng" and mapX from "lat"; any leading key text is removed from each
    // extracted value.
    activity.mapY = AppUtils.getInstance().extractJsonNumber(result,
            "lng").replace("\"lng\":", "");
    activity.mapX = AppUtils.getInstance().extractJsonNumber(result,
            "lat").replace("\"lat\":", "");
    ShareHandler.create(1, activity).hideLoading("");
}
}
