/*
 * Forwards a selection from a ViewRight menu to LifeItemActivity.applyFilter with the activity's
 * rightView and the chosen text; the key is ignored.
 */
package com.garvario.life;

import com.garvario.view.ViewRight;

class LeftViewListener implements ViewRight.OnSelectListener {
final LifeItemActivity activity;

LeftViewListener(LifeItemActivity activity) {
    this.activity = activity;
}

public void onSelect(String key, String text) {
    LifeItemActivity.applyFilter(activity, activity.rightView, text);
}
}
