package com.garvario.profile;

import android.widget.Toast;

import com.garvario.service.UserDataService;
import com.garvario.model.ShareHandler;
import com.garvario.util.TaskManager;

class SendDoneListener implements TaskManager.ResultCallback {
    final FriendRequestClickListener2 owner;

    SendDoneListener(FriendRequestClickListener2 o) {
        this.owner = o;
    }

    @Override // com.garvario.util.TaskManager.ResultCallback
    public void onResult(String taskTag, String json) {
        // Uids from the response's "list" entry are read into the adapter's addedIds. The notify
        // then redraws the rows from that list.
        UserDataService.getInstance().getUids(json, this.owner.owner.addedIds, "list");
        this.owner.owner.notifyDataSetChanged();
        Toast.makeText(this.owner.owner.context, "已发送", Toast.LENGTH_SHORT).show();
        // Hides the loading indicator only after the list and toast are updated.
        ShareHandler.create(1, this.owner.owner.context).hideLoading("");
    }
}
