/*
 * Result callback that ignores the response body. It shows a "发送成功" toast with the context reached
 * through FriendRequestClickListener2 and hides the ShareHandler loading view, but unlike
 * SendOkCallback it does not redraw the list.
 */
package com.garvario.profile;

import android.widget.Toast;

import com.garvario.model.ShareHandler;
import com.garvario.util.TaskManager;

class SendSuccessListener implements TaskManager.ResultCallback {
    final FriendRequestClickListener2 owner;

    SendSuccessListener(FriendRequestClickListener2 o) {
        this.owner = o;
    }

    @Override // com.garvario.util.TaskManager.ResultCallback
    public void onResult(String taskTag, String json) {
        Toast.makeText(this.owner.owner.context, "发送成功", Toast.LENGTH_SHORT).show();
        ShareHandler.create(1, this.owner.owner.context).hideLoading("");
    }
}
