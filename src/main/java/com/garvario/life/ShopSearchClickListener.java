package com.garvario.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

//点击跳转到搜索本店
class ShopSearchClickListener implements View.OnClickListener {
final SpecialListAdapter owner;
private final HashMap shopData;

ShopSearchClickListener(SpecialListAdapter paramSpecialListAdapter,
        HashMap paramHashMap) {
    this.owner = paramSpecialListAdapter;
    this.shopData = paramHashMap;
}

public void onClick(View paramView) {
    Bundle localBundle = new Bundle();
    Intent localIntent = new Intent();
    // A shop named "abc" searches for "shop:abc", with isDist "N".
    localBundle.putString("searchwd",
            "shop:" + owner.toText(shopData.get("shop")));
    localBundle.putString("isDist", "N");
    localIntent.putExtras(localBundle);
    localIntent.setClass(owner.context, LifeItemActivity.class);
    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    owner.context.startActivity(localIntent);
}
}
