package com.garvario.profile;

import com.garvario.model.ShareHandler;
import com.garvario.service.UserDataService;
import com.garvario.util.AppUtils;
import com.garvario.util.JsonUtil;
import com.garvario.util.TaskManager;

class FriendBackgroundUpdateCallback implements TaskManager.ResultCallback {
    final FriendPathActivity activity;

    FriendBackgroundUpdateCallback(FriendPathActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String key, String value) {
        // On success the returned bgimgurl is stored under "snsbgimg" before loadBackground, so
        // the reload sees the new image. On failure only a toast is shown.
        if (UserDataService.getInstance().isUpdated(value)) {
            ShareHandler.create(1, activity).hideLoading("");
            AppUtils.getInstance().putPrefString("snsbgimg",
                    AppUtils.getInstance().toText(JsonUtil.getInstance().getValue(value, "bgimgurl")));
            activity.loadBackground();
        } else {
            ShareHandler.create(1, activity).showToast("更新背景失败!");
        }
    }
}
