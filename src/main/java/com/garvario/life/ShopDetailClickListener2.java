/*
 * Opens a screen for a tapped shop. Second-level specials go to LifeSpecialSubActivity. Every
 * other tap opens WrapActivity on a map page for the shop's "relid". There, the adapter's
 * favorites map decides what promotion data goes into the extras.
 */
package com.garvario.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvario.util.AppUtils;
import com.tools.garvario.WrapActivity;

import java.util.HashMap;

//点击跳转到地图
class ShopDetailClickListener2 implements View.OnClickListener {
final SpecialListAdapter owner;
private final HashMap shopData;

ShopDetailClickListener2(SpecialListAdapter adapter,
        HashMap shopData) {
    this.owner = adapter;
    this.shopData = shopData;
}

public void onClick(View view) {
    Bundle extras = new Bundle();
    Intent intent = new Intent();
    // The sub-screen path needs both the adapter's levelFlag set to "Y" and the record's level set
    // to "level2"; if either is missing, the map path runs.
    if ("Y".equals(owner.levelFlag)
            && "level2".equals(owner.toText(shopData
                    .get("level")))) {
        extras.putString("title",
                owner.toText(shopData.get("imgremark")));
        extras.putString("isSecond", "Y");
        extras.putString("id",
                owner.toText(shopData.get("id")));
        intent.putExtras(extras);
        intent.setClass(owner.context,
                LifeSpecialSubActivity.class);
    } else {
        extras
                .putString(
                        "passurl",
                        "map.html?type=life&uid="
                                + owner.toText(shopData
                                        .get("relid")));
        // Favorites are looked up by the record's "shop" value; a missing entry still adds a
        // "promote" extra, but an empty one.
        if (owner.favorites.containsKey(owner
                .toText(shopData.get("shop"))))
            extras.putString("promote", AppUtils.getInstance()
                    .serialize(owner.favorites
                            .get(owner.toText(shopData
                                    .get("shop")))));
        else
            extras.putString("promote", "");
        intent.putExtras(extras);
        intent.setClass(owner.context, WrapActivity.class);
    }
    // Both paths share this flag and the same start call.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    owner.context.startActivity(intent);
}
}
