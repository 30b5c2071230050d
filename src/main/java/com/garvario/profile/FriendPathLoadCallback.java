package com.garvario.profile;

import com.garvario.util.AppUtils;
import com.garvario.util.RequestExecutor;

class FriendPathLoadCallback implements RequestExecutor.RequestListener {
    final FriendPathActivity activity;

    FriendPathLoadCallback(FriendPathActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String key, String html) {
        activity.refreshing = true;
        // page is reset to 1, and the stored "page" preference becomes 2, one past the page just
        // loaded.
        activity.page = 1;
        activity.savePref(activity.cacheKey, html);
        AppUtils.getInstance().putPrefInt("page", activity.page + 1);
        activity.promptCitySwitch(html);
        activity.pathAdapter.setItems(activity.pathList, activity.isRelated, activity.openDirectly);
        activity.pathListView.refreshComplete(false, "updtimePath");
        activity.stopLoadAnimation();
    }

    @Override
    public void onFinished() {
        // onFinished completes the refresh with true, while onResult uses false. Both stop the
        // animation.
        activity.pathListView.refreshComplete(true, "updtimePath");
        activity.stopLoadAnimation();
    }
}
