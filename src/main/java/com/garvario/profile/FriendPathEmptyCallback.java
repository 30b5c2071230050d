package com.garvario.profile;

import com.garvario.util.TaskManager;

/**
 * Result callback that ignores the result, for requests whose reply is not needed.
 */
class FriendPathEmptyCallback implements TaskManager.ResultCallback {
    final FriendPathActivity activity;

    FriendPathEmptyCallback(FriendPathActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String task, String result) {}
}
