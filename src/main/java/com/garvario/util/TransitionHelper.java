package com.garvario.util;

import android.app.Activity;

class TransitionHelper
{
    final BaseActivity activity;

    TransitionHelper(BaseActivity baseActivity)
    {
        activity = baseActivity;
    }

    /**
     * Uses the activity passed in; the stored one is not used here.
     */
    public void applyTransition(Activity activity, int enterAnim, int exitAnim)
    {

        activity.overridePendingTransition(enterAnim, exitAnim);

    }

}
