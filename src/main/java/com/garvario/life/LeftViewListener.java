package com.garvario.life;

import com.garvario.view.ViewRight;

class LeftViewListener implements ViewRight.OnSelectListener {
final LifeItemActivity activity;

LeftViewListener(LifeItemActivity paramLifeItemActivity) {
    this.activity = paramLifeItemActivity;
}

public void onSelect(String paramString1, String paramString2) {
    // Listens on a ViewRight, passing activity.rightView and only the second value.
    LifeItemActivity.applyFilter(activity, activity.rightView, paramString2);
}
}
