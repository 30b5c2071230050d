package com.garvario.profile;

import android.view.View;

import java.util.HashMap;

/**
 * Opens the friend path screen of a comment's author, using the nickname, fuid, bgimg and pic
 * entries of that row's map.
 */
class OpenFriendPathListener implements View.OnClickListener {
    final FriendPathCommentAdapter adapter;
    private final HashMap data;

    OpenFriendPathListener(FriendPathCommentAdapter adapter, HashMap data) {
        this.adapter = adapter;
        this.data = data;
    }

    @Override
    public void onClick(View view) {
        // Each map value goes through the adapter's toText before being passed on.
        adapter.openFriendPath(adapter.toText(data.get("nickname")), adapter.toText(data.get("fuid")),
                adapter.toText(data.get("bgimg")), adapter.toText(data.get("pic")));
    }
}
