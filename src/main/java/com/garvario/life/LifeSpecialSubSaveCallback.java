/*
 * Once the task returns, groupTuanByShop fills activity.itemMap from the result string, and then
 * the adapter's setData receives the activity's items, that map, isSecond and favPage.
 */
package com.garvario.life;

import com.garvario.service.LifeDataSource;
import com.garvario.util.TaskManager;

class LifeSpecialSubSaveCallback implements TaskManager.ResultCallback {
    private final LifeSpecialSubActivity activity;

    LifeSpecialSubSaveCallback(LifeSpecialSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String taskKey, String result) {
        LifeDataSource.getInstance().groupTuanByShop(result,
                activity.itemMap);
        activity.adapter.setData(activity.items, activity.itemMap,
                activity.isSecond, activity.favPage);

    }
}
