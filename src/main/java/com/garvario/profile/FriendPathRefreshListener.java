package com.garvario.profile;

import com.garvario.base.MyListView;
import com.garvario.util.RequestExecutor;

class FriendPathRefreshListener implements MyListView.OnRefreshListener {
    final FriendPathActivity activity;

    FriendPathRefreshListener(FriendPathActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always fetches page 1 under the activity's cacheKey, with the loading
        // animation started first.
        activity.startLoadAnimation();
        RequestExecutor.getInstance().enqueueRequest(activity.cacheKey,
                activity.buildPathUrl(1), true, activity.requestCallback);
    }
}
