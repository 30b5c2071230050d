/*
 * Shows the "提交成功" message whenever the submit task reports back; neither the key nor the result
 * text is inspected.
 */
package com.garvario.life;

import com.garvario.util.TaskManager;

class LifeSpecialAddSubmitListener implements TaskManager.ResultCallback {
    private final LifeSpecialAddActivity activity;

    LifeSpecialAddSubmitListener(LifeSpecialAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String key, String result) {
        activity.showMessage("提交成功");
    }
}
