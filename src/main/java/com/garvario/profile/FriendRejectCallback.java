package com.garvario.profile;

import android.widget.Toast;

import com.garvario.model.ShareHandler;
import com.garvario.model.UserInfo;
import com.garvario.util.TaskManager;

/**
 * Runs after a reject request returns. It does not read the response content.
 */
class FriendRejectCallback implements TaskManager.ResultCallback {
    final FriendRequestDialogListener dialogListener;
    private final int position;
    private final UserInfo friend;

    FriendRejectCallback(FriendRequestDialogListener dialogListener, int position, UserInfo friend) {
        this.dialogListener = dialogListener;
        this.position = position;
        this.friend = friend;
    }

    @Override
    public void onResult(String key, String response) {
        // Removes by the row index captured at bind time, which must still point at this friend.
        // The count is then re-reported and the list redrawn.
        dialogListener.adapter.items.remove(position);
        dialogListener.adapter.reportRequestCount();
        dialogListener.adapter.notifyDataSetChanged();
        Toast.makeText(dialogListener.adapter.context, "拒绝" + friend.getName() + "成功", Toast.LENGTH_SHORT).show();
        ShareHandler.create(1, dialogListener.adapter.context).hideLoading("");
    }
}
