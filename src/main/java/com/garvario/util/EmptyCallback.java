/*
 * Result callback that ignores every key and result. It holds the activity but never uses it.
 */
package com.garvario.util;

class EmptyCallback implements TaskManager.ResultCallback
{

    final BaseActivity activity;

    EmptyCallback(BaseActivity baseActivity)
    {
        activity = baseActivity;
    }

    @Override
    public void onResult(String key, String result)
    {

    }
}
