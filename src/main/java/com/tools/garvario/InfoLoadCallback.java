/*
 * When authorization completes, shares the activity's current shareData; the bundle and platform
 * passed in are not used.
 */
package com.tools.garvario;

import android.os.Bundle;

import com.garvario.model.SocialManager;
import com.garvario.model.Platform;

class InfoLoadCallback implements SocialManager.AuthCallback
{
    final InfoActivity activity;

    InfoLoadCallback(InfoActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onAuthorized(Bundle valueMap, final Platform platform)
    {
        activity.share(activity.shareData);
    }
}
