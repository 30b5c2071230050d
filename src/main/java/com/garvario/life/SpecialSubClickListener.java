/*
 * Opens LifeSpecialSubActivity for a tapped special, passing the record's "title" and "id" with
 * "isSecond" set to "Y". These are the same extras that the level2 branch of
 * ShopDetailClickListener2 builds, except that the title here comes from "title" rather than
 * "imgremark".
 */
package com.garvario.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

// 特价list点击跳转
class SpecialSubClickListener implements View.OnClickListener {
final SpecialListAdapter owner;
private final HashMap shopData;

SpecialSubClickListener(SpecialListAdapter adapter,
        HashMap shopData) {
    this.owner = adapter;
    this.shopData = shopData;
}

public void onClick(View view) {
    Bundle extras = new Bundle();
    Intent intent = new Intent();
    extras.putString("title",
            owner.toText(shopData.get("title")));
    extras.putString("isSecond", "Y");
    extras.putString("id",
            owner.toText(shopData.get("id")));
    intent.putExtras(extras);
    intent.setClass(owner.context,
            LifeSpecialSubActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    owner.context.startActivity(intent);
}
}
