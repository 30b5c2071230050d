package com.garvario.life;

import com.garvario.view.ViewLeft;

class RightViewListener implements ViewLeft.OnSelectListener {
final LifeItemActivity activity;

RightViewListener(LifeItemActivity paramLifeItemActivity) {
    this.activity = paramLifeItemActivity;
}

public void onSelect(String paramString1, String paramString2) {
    // Listens on a ViewLeft, passing activity.leftView and only the second value.
    LifeItemActivity.applyFilter(activity, activity.leftView, paramString2);
}
}
