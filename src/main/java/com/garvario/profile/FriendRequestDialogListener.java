package com.garvario.profile;

import android.content.DialogInterface;
import android.net.Uri;

import com.garvario.model.UserInfo;
import com.garvario.model.ShareHandler;
import com.garvario.util.TaskManager;
import com.garvario.util.AppUtils;

/**
 * Click handler for the accept/reject dialog of one pending friend request. position is the row
 * index that is passed on to the result callbacks.
 */
class FriendRequestDialogListener implements DialogInterface.OnClickListener {
    final FriendRequestAdapter adapter;
    private final UserInfo friend;
    private final int position;

    FriendRequestDialogListener(FriendRequestAdapter adapter, UserInfo friend, int position) {
        this.adapter = adapter;
        this.friend = friend;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 is "加为好友" and index 1 is "拒绝", in the item order set by showRequestDialog. Any
        // other index only dismisses the dialog.
        switch (which) {
            case 0:
                ShareHandler.create(1, adapter.context).showLoading("", "加好友" + friend.getName() + "请求");
                // The friend's remark is sent URI-encoded as fuid. Any site other than SINA is
                // sent as TQQ.
                TaskManager.getInstance().fetchString(
                        "http://www.app-host.example/fbrel.html?mobid="
                                + AppUtils.getInstance().getPrefString("", "") + "&fuid=" + Uri.encode(friend.getRemark())
                                + "&eventtype=" + ("SINA".equals(friend.getSite()) ? "SINA" : "TQQ"),
                        new AddFriendCallback(this, position, friend));
                break;
            case 1:
                ShareHandler.create(1, adapter.context).showLoading("", "拒绝" + friend.getName() + "请求");
                TaskManager.getInstance().fetchString(
                        "http://www.app-host.example/fdelreq.html?mobid="
                                + AppUtils.getInstance().getPrefString("", "") + "&fuid=" + Uri.encode(friend.getRemark())
                                + "&eventtype=" + ("SINA".equals(friend.getSite()) ? "SINA" : "TQQ"),
                        new FriendRejectCallback(this, position, friend));
                break;
        }
        // Dismissed for every choice without waiting. Results arrive later through the callbacks.
        dialog.dismiss();
    }
}
