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
        // before setItemsWithIds, so the adapter gets them together.
        this.activity.userService.getUids(json, this.activity.requestIds, "list");
        this.activity.userService.getUids(json, this.activity.addedIds, "rellist");
        this.activity.adapter.setItemsWithIds(this.activity.friendList, this.activity.requestIds, this.activity.addedIds);
    }
}
