package com.garvario.profile;

import com.garvario.util.TaskManager;

class PlatformLoadCallback implements TaskManager.ResultCallback {
    final ShowFriendFromPlatformActivity activity;

    PlatformLoadCallback(ShowFriendFromPlatformActivity activity) {
        this.activity = activity;
    }

    @Override // com.garvario.util.TaskManager.ResultCallback
    public void onResult(String taskTag, String json) {
        // Both lists come from the same response, "list" and "rellist". They are both filled
        // before setData, so the adapter gets them together.
        this.activity.userDataService.getUids(json, this.activity.friendList, "list");
        this.activity.userDataService.getUids(json, this.activity.relatedList, "rellist");
        this.activity.friendAdapter.setData(this.activity.platform, this.activity.friendList, this.activity.relatedList);
    }
}
