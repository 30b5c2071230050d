/*
 * Forwards a selection from a ViewLeft menu to LifeItemActivity.applyFilter with the activity's
 * leftView and the chosen text; the key is ignored.
 */
package com.garvario.life;

import com.garvario.view.ViewLeft;

class RightViewListener implements ViewLeft.OnSelectListener {
final LifeItemActivity activity;

RightViewListener(LifeItemActivity activity) {
    this.activity = activity;
}

public void onSelect(String key, String text) {
    LifeItemActivity.applyFilter(activity, activity.leftView, text);
}
}
