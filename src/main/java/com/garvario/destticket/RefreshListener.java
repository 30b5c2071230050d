/*
 * Pull-to-refresh handler that queues a request for page 1 under cacheKey, with the activity's
 * fetchCallback taking the result.
 */
package com.garvario.destticket;

import com.garvario.base.MyListView;
import com.garvario.util.RequestExecutor;

class RefreshListener implements MyListView.OnRefreshListener {

    final DestTicketActivity activity;

    RefreshListener(DestTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        RequestExecutor.getInstance().enqueueRequest(activity.cacheKey, activity.buildUrl(1), true, activity.fetchCallback);
    }
}
