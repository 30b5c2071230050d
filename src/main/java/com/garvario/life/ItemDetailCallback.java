/*
 * Shares the activity's current shareParams once the social platform reports authorization; the
 * returned values and the platform are not looked at.
 */
package com.garvario.life;

import android.os.Bundle;

import com.garvario.model.Platform;
import com.garvario.model.SocialManager;

class ItemDetailCallback implements SocialManager.AuthCallback {
    private final LifeItemDetailActivity activity;

    ItemDetailCallback(LifeItemDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthorized(Bundle values, Platform platform) {
        activity.share(activity.shareParams);
    }
}
