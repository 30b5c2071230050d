/*
 * Fills the activity's popup views when shop data from a map overlay is selected: the shop name,
 * an average-price line and a star image.
 */
package com.garvario.life;

import com.garvario.util.AppUtils;
import com.garvario.util.Callbacks;

import java.util.Map;

// 显示商户信息
class ShopInfoCallback implements Callbacks.PoiOverlayListener {
final LifeItemActivity activity;

ShopInfoCallback(LifeItemActivity activity) {
    this.activity = activity;
}

public void onDataSelected(Map result) {
    activity.popTextView
            .setText(AppUtils.getInstance().toText(
                    result.get("shopname")));
    // The integer from "xiaofei" passes through valueOrDefault with "-" as the fallback, then gets
    // the per-person prefix and the "元" suffix.
    activity.popPriceView.setText("人均:"
            + AppUtils.getInstance().valueOrDefault(
                    AppUtils.getInstance().toInt(
                            result.get("xiaofei")), "-") + "元");
    // As in the list rows, "star" must hold a drawable resource id.
    activity.popStarView.setImageResource(AppUtils.getInstance()
            .toInt(result.get("star")));
}
}
