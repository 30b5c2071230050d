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
    public void onUpdateReturned(int which)
    {
        // Only choice 0 is handled. Any other index does nothing.
        switch (which)
        {

        case 0:
            ActivityHelper.showUpdateDialog(this.activity);
            break;
        }
    }
}
