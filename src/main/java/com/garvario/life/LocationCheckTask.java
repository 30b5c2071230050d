/*
 * Polls until the activity reports its location ready, reposting itself with minRadius as the
 * delay. Once the location is ready, it hides the loading dialog. When the stored "gcity"
 * preference does not contain the chosen city, it switches the sort menu to the no-distance items
 * and shows a loading dialog. It then requests geocoding for the chosen city, with the result
 * going to addressCallback.
 */
package com.garvario.life;

import com.garvario.model.ShareHandler;
import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;
import com.tools.garvario.R;

//显示加载
class LocationCheckTask implements Runnable {
final LifeItemActivity owner;

LocationCheckTask(LifeItemActivity owner) {
    this.owner = owner;
}

public synchronized void run() {
    if (!owner.isLocationReady())
        owner.locateHandler.postDelayed(owner.locateRunnable,
                owner.minRadius);
    else {
        ShareHandler.create(1, owner).hideLoading("");
        if (!owner.getStringPref("gcity", "").contains(owner.city)) {
            // 当选择的城市 不同于定位的城市时，右侧距离置灰，且不显示
            owner.hasDistance = false;
            if (!owner.hasDistance) {
                owner.rightView.setItems(owner.noDistanceSortItems);
                if (!owner.hasDistance)
                    owner.expandTabView.setTitle("不限距离", 0);
            }
            ShareHandler.create(1, owner).showLoading(
                    owner.getString(R.string.processtitle),
                    "正在定位城市，请稍候...");
            TaskManager.getInstance().fetchString(
                    AppUtils.getInstance().geocodeUrl(owner.city),
                    owner.addressCallback);
        }
        // Runs whether or not the cities match; removing locateRunnable cancels any poll still
        // pending.
        owner.initEmpty();
        owner.locateHandler.removeCallbacks(owner.locateRunnable);
    }
}
}
