/*
 * Plays enter and exit animations through overridePendingTransition on the activity passed to the
 * call, not on the one the constructor stored.
 */
package com.garvario.util;

import android.app.Activity;

public class TransitionHelper
{
    final Activity activity;

    public TransitionHelper(Activity baseActivity)
    {
        activity = baseActivity;
    }

    public void applyTransition(Activity activity, int enterAnim, int exitAnim)
    {

        activity.overridePendingTransition(enterAnim, exitAnim);

    }

}
