/*
 * On pull-to-refresh, queues a request for page 1 of the activity's list under its cache key; the
 * result goes to the activity's cacheCallback.
 */
package com.garvario.life;

import com.garvario.base.MyListView;
import com.garvario.util.RequestExecutor;

class ListRefreshListener implements MyListView.OnRefreshListener {
final LifeItemActivity activity;

ListRefreshListener(LifeItemActivity activity) {
    this.activity = activity;
}

public void onRefresh() {
    RequestExecutor.getInstance().enqueueRequest(
            activity.cacheKey, LifeItemActivity.pageUrl(activity, 1), true,
            activity.cacheCallback);
}
}
