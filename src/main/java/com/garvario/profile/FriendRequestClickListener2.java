package com.garvario.profile;

import android.net.Uri;
import android.view.View;

import com.garvario.model.Platform;
import com.garvario.model.ShareHandler;
import com.garvario.model.UserInfo;
import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;

class FriendRequestClickListener2 implements View.OnClickListener {
    final FriendListAdapter owner;
    private final UserInfo friend;

    FriendRequestClickListener2(FriendListAdapter owner, UserInfo friend) {
        this.owner = owner;
        this.friend = friend;
    }

    @Override
    public void onClick(View v) {
        // A user in pendingIds gets a relation request. Otherwise, if the user is not in addedIds
        // and allAdded is false, an invitation post is published. If neither holds, the click does
        // nothing.
        if (owner.pendingIds.contains(friend.getUserId())) {
            ShareHandler.create(1, owner.context).showLoading("", "发送请求" + friend.getName());
            TaskManager.getInstance().fetchString(
                    "http://www.app-host.example/frelreq.html?mobid="
                            + AppUtils.getInstance().getPrefString("", "") + "&fuid=" + Uri.encode(friend.getUserId())
                            + "&eventtype=" + ("SINA".equals(friend.getSite()) ? "SINA" : "TQQ"),
                    new SendDoneListener(this));
        } else if (!owner.addedIds.contains(friend.getUserId()) && !owner.allAdded) {
            ShareHandler.create(1, owner.context).showLoading("", "发送邀请给" + friend.getName());
            // keyword becomes the name for SINA and the user id for TQQ. For any other site it
            // keeps its previous value.
            if ("SINA".equals(friend.getSite())) {
                owner.keyword = friend.getName();
            }
            if ("TQQ".equals(friend.getSite())) {
                owner.keyword = friend.getUserId();
            }
            // "#h" in the message is replaced by "@" plus keyword. Sites other than SINA post
            // through Platform.TENC.
            TaskManager.getInstance().uploadFile(friend.getSite(), "SINA".equals(friend.getSite()) ? Platform.SINA : Platform.TENC,
                    "好玩吗这个应用还挺好用的，推荐 #h 用一下。下载地址http://www.app-host.example/app.apk"
                            .replaceAll("#h", "@" + owner.keyword), null, null, new SendSuccessListener(this));
        }
    }
}
