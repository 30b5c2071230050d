package com.garvario.util;

import com.common.dialog.ActivityHelper;
import com.common.dialog.BitmapTransformer;

class ActivityCallback implements BitmapTransformer
{

    final BaseActivity activity;

    ActivityCallback(BaseActivity baseActivity)
    {
        activity = baseActivity;
    }

    @Override
    public void onUpdateReturned(int status)
    {
        // Only status 0, an update found, is handled. Any other status does nothing.
        switch (status)
        {

        case 0:
            ActivityHelper.showUpdateDialog(this.activity);
            break;
        }
    }
}
