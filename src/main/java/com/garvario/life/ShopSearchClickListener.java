/*
 * Starts LifeItemActivity again as a search limited to one shop. The search word is "shop:"
 * followed by the record's "shop" value, so a value of 1024 gives "shop:1024". "isDist" is set to
 * "N". The extras travel in a Bundle attached to an explicit Intent.
 */
package com.garvario.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

//点击跳转到搜索本店
class ShopSearchClickListener implements View.OnClickListener {
final SpecialListAdapter owner;
private final HashMap shopData;

ShopSearchClickListener(SpecialListAdapter adapter,
        HashMap shopData) {
    this.owner = adapter;
    this.shopData = shopData;
}

public void onClick(View view) {
    Bundle extras = new Bundle();
    Intent intent = new Intent();
    extras.putString("searchwd",
            "shop:" + owner.toText(shopData.get("shop")));
    extras.putString("isDist", "N");
    intent.putExtras(extras);
    intent.setClass(owner.context, LifeItemActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    owner.context.startActivity(intent);
}
}
