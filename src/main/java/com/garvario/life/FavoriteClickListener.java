/*
 * Handles a tap on a shop's favorite control. It chooses add or remove from the shop's "fav" flag
 * and sends the request through TaskManager, with the result going to the adapter's callback. It
 * then flips the local flag and icon without waiting for the reply. When the preference checked
 * first is not "Y", it opens the login screen instead.
 */
package com.garvario.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvario.profile.LoginActivity;
import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;
import com.tools.garvario.R;

import java.util.HashMap;

//点击收藏店铺
class FavoriteClickListener implements View.OnClickListener {
final SpecialListAdapter owner;
private final HashMap shopData;

FavoriteClickListener(SpecialListAdapter adapter,
        HashMap shopData) {
    this.owner = adapter;
    this.shopData = shopData;
}

public void onClick(View view) {
    TextView favImageView = (TextView) view
            .findViewById(R.id.favimg);
    // The mode is stored on the shared adapter so SpecialTextToastCallback can read it when the
    // reply arrives: "D" when the shop is already a favorite, otherwise "I".
    owner.mode = "Y".equals(owner.toText(shopData.get("fav"))) ? "D"
            : "I";
    Bundle extras = new Bundle();
    String username = AppUtils.getInstance().getPrefString("N", "");
    // The request is sent only when the preference stored under "N" equals "Y"; any other value
    // leads to the login branch.
    if ("Y".equals(username)) {
        TaskManager
                .getInstance()
                .fetchString(
                        "http://www.lifeguide.example/mobaddfav.html?type=sugg&city="
                                + AppUtils.getInstance().getPrefString(
                                        "city", "广州") + "&uniqueid="
                                + owner.toText(shopData.get("id"))
                                + "&value=level1&id="
                                + AppUtils.getInstance().getPrefString("", "")
                                + "&action=" + owner.mode,
                        owner.callback);
        // The map entry and the icon are updated as soon as the request is queued, whatever its
        // result turns out to be.
        if ("I".equals(owner.mode)) {
            shopData.put("fav", "Y");
            favImageView.setBackgroundDrawable(owner.context
                    .getResources().getDrawable(
                            R.drawable.dashboard_post_control_like_selected));
        } else {
            shopData.put("fav", "");
            favImageView.setBackgroundDrawable(owner.context
                    .getResources().getDrawable(
                            R.drawable.dashboard_post_control_like));
        }
    } else {
        Intent intent = new Intent();
        intent.putExtras(extras);
        intent.setClass(owner.context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        owner.context.startActivity(intent);
    }
}
}
