package com.garvario.life;

import android.view.View;

import java.util.HashMap;

class ShopLocateClickListener implements View.OnClickListener {
ShopLocateClickListener(SpecialListAdapter adapter,
        HashMap map) {
    this.owner = adapter;
    this.shopData = map;
}

final SpecialListAdapter owner;
private final HashMap shopData;

public void onClick(View view) {
    owner.openMap(
            owner.toDouble(
                    owner.toText(shopData
                            .get("bxpos"))).doubleValue(),
            owner.toDouble(
                    owner.toText(shopData
                            .get("bypos"))).doubleValue(),
            owner.toText(shopData.get("shopname")));
}
}
