package com.garvario.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

// 特价list点击跳转
class SpecialSubClickListener implements View.OnClickListener {
final SpecialListAdapter owner;
private final HashMap shopData;

SpecialSubClickListener(SpecialListAdapter paramSpecialListAdapter,
        HashMap paramHashMap) {
    this.owner = paramSpecialListAdapter;
    this.shopData = paramHashMap;
}

/**
 * Opens LifeSpecialSubActivity for this item's title and id, always marked as a second-level list.
 */
public void onClick(View paramView) {
    Bundle localBundle = new Bundle();
    Intent localIntent = new Intent();
    localBundle.putString("title",
            owner.toText(shopData.get("title")));
    localBundle.putString("isSecond", "Y");
    localBundle.putString("id",
            owner.toText(shopData.get("id")));
    localIntent.putExtras(localBundle);
    localIntent.setClass(owner.context,
            LifeSpecialSubActivity.class);
    // Starting from owner.context requires NEW_TASK whenever that context is not an Activity.
    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    owner.context.startActivity(localIntent);
}
}
