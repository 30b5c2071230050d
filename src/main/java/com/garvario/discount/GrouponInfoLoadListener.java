/*
 * Authorization callback for GrouponInfoActivity. Once authorized, it shares the activity's stored
 * shareParams and ignores the returned bundle and platform.
 */
package com.garvario.discount;

import android.os.Bundle;

import com.garvario.model.Platform;
import com.garvario.model.SocialManager;

/**
 * 授权回调。
 *
 */
class GrouponInfoLoadListener implements SocialManager.AuthCallback {

    private final GrouponInfoActivity activity;

    GrouponInfoLoadListener(GrouponInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthorized(Bundle bundle, Platform platform) {
        activity.share(activity.shareParams);
    }
}
