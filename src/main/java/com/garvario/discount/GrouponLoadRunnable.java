/*
 * Runnable that loads the map stored under the activity's city cache key into extraData.
 */
package com.garvario.discount;

/**
 * 在线程中根据城市缓存键生成数据。
 *
 */
class GrouponLoadRunnable implements Runnable {

    private final GrouponActivity activity;

    GrouponLoadRunnable(GrouponActivity activity) {
        this.activity = activity;
    }

    /**
     * synchronized locks only this runnable, so it serializes runs of the same instance.
     */
    @Override
    public synchronized void run() {
        activity.extraData = activity.getPrefMap(activity.cityCacheKey);
    }
}
