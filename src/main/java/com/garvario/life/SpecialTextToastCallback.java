/*
 * Handles the reply to a favorite request. Only when the adapter's mode is "I", which
 * FavoriteClickListener sets before sending, does it show the reply's "specialtxt" value as a
 * short toast; replies to removals show nothing.
 */
package com.garvario.life;

import android.widget.Toast;

import com.garvario.util.AppUtils;
import com.garvario.util.JsonUtil;
import com.garvario.util.TaskManager;

// 收藏回调方法
class SpecialTextToastCallback implements TaskManager.ResultCallback {
final SpecialListAdapter owner;

SpecialTextToastCallback(SpecialListAdapter adapter) {
    this.owner = adapter;
}

public void onResult(String key, String result) {
    if ("I".equals(owner.mode))
        Toast.makeText(
                owner.context,
                AppUtils.getInstance().toText(
                        JsonUtil.getInstance().getValue(
                        		result, "specialtxt")),
                Toast.LENGTH_SHORT).show();
}
}
