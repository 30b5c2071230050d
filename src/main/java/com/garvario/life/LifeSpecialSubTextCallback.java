/*
 * Shows the "specialtxt" value from the task's JSON result as a message, but only when the
 * activity's favAction is "I"; for any other action the result is dropped.
 */
package com.garvario.life;

import com.garvario.util.AppUtils;
import com.garvario.util.JsonUtil;
import com.garvario.util.TaskManager;

class LifeSpecialSubTextCallback implements TaskManager.ResultCallback {
    private final LifeSpecialSubActivity activity;

    LifeSpecialSubTextCallback(LifeSpecialSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String taskKey, String result) {
        if ("I".equals(activity.favAction)) {
            activity.showMessage(AppUtils.getInstance().toText(
                    (Object) JsonUtil.getInstance().getValue(result, "specialtxt")));
        }
    }
}
