/*
 * On a pull-to-refresh from `MyListView`, queues a request for page 1 under the activity's
 * `listCacheKey` and reports the result to the activity's `updateListener`.
 */
package com.garvario.discount;

import com.garvario.base.MyListView;
import com.garvario.util.RequestExecutor;

class GrouponHdrLoadMoreListener implements MyListView.OnRefreshListener {
    final GrouponHdrActivity activity;

    GrouponHdrLoadMoreListener(GrouponHdrActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        RequestExecutor.getInstance().enqueueRequest(activity.listCacheKey,
                activity.buildUrl(1), true, activity.updateListener);
    }
}
