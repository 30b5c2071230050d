/*
 * Result callback that ignores the response. It redraws the adapter reached through its
 * FriendRequestClickListener, shows a short "已发送" toast and hides the ShareHandler loading view.
 */
package com.garvario.profile;

import android.widget.Toast;

import com.garvario.model.ShareHandler;
import com.garvario.util.TaskManager;

class SendOkCallback implements TaskManager.ResultCallback {
    final FriendRequestClickListener owner;

    SendOkCallback(FriendRequestClickListener o) {
        this.owner = o;
    }

    @Override // com.garvario.util.TaskManager.ResultCallback
    public void onResult(String taskTag, String json) {
        this.owner.owner.notifyDataSetChanged();
        Toast.makeText(this.owner.owner.context, "已发送", Toast.LENGTH_SHORT).show();
        ShareHandler.create(1, this.owner.owner.context).hideLoading("");
    }
}
