/*
 * Fills the adapter's shared extraCache map with a shop's name, address, id, price and
 * coordinates, then hands that map to AppUtils.shareContent. Fixed entries, such as type "life"
 * and tel "-", are rewritten on every tap.
 */
package com.garvario.life;

import android.view.View;

import com.garvario.util.AppUtils;

import java.util.HashMap;

//点击分享店铺信息
class ShareClickListener implements View.OnClickListener {
ShareClickListener(SpecialListAdapter adapter,
        HashMap map) {
    this.owner = adapter;
    this.shopData = map;
}

final SpecialListAdapter owner;
private final HashMap shopData;

public void onClick(View view) {
        owner.extraCache.put("type", "life");
        owner.extraCache.put("name",
                owner.toText(shopData.get("shopname")));
owner.extraCache.put("addr",
        owner.toText(shopData.get("address")));
owner.extraCache.put("tel", "-");
owner.extraCache
        .put("uniqueid",
                owner.toText(shopData.get("relid")));
owner.extraCache.put("sharetitle",
        owner.toText(shopData.get("shopname")));
owner.extraCache.put("sharesubtype", "");
// A positive average price becomes the text with "元" appended, so 35 gives "35元"; zero or less
// gives "-".
owner.extraCache
        .put("shareprice",
                owner.toInteger(
                        shopData.get("avgprice"))
                        .intValue() > 0 ? owner
                        .toText(shopData.get("avgprice"))
                        + "元"
                        : "-");
owner.extraCache.put("sharedesc", "");
owner.extraCache.put("shareimg", "");
// sharelat comes from "bxpos" and sharelng from "bypos".
owner.extraCache.put("sharelat", owner.toText(owner
        .toText(shopData.get("bxpos"))));
owner.extraCache.put("sharelng", owner.toText(owner
        .toText(shopData.get("bypos"))));
AppUtils.getInstance().shareContent(false, null,
        owner.extraCache);
}
}
