/*
 * Plays enter and exit animations on the activity passed to the call, through
 * overridePendingTransition. The stored fragment is not used.
 */
package com.garvario.util;

import android.app.Activity;

class FragmentTransitionHelper
{
    final BaseFragment fragment;

    FragmentTransitionHelper(BaseFragment baseFragment)
    {
        fragment = baseFragment;
    }

    public void applyTransition(Activity activity, int enterAnim, int exitAnim)
    {

        activity.overridePendingTransition(enterAnim, exitAnim);

    }

}
