package com.garvario.profile;

import android.view.View;

import com.garvario.model.UserInfo;

/**
 * Row click handler that opens the accept/reject dialog for the friend and row position captured
 * at bind time.
 */
class FriendAddClickListener implements View.OnClickListener {
    final FriendRequestAdapter adapter;
    private final UserInfo friend;
    private final int position;

    FriendAddClickListener(FriendRequestAdapter adapter, UserInfo friend, int position) {
        this.adapter = adapter;
        this.friend = friend;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.showRequestDialog(friend, position);
    }
}
