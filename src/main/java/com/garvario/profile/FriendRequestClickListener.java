/*
 * Sends a friend request when a listed user is tapped. It refuses when the tapped user is the
 * current user; otherwise it shows a loading indicator and hands the request URL to TaskManager
 * with a SendOkCallback.
 */
package com.garvario.profile;

import android.view.View;
import android.widget.Toast;

import com.garvario.model.ShareHandler;
import com.garvario.model.UserInfo;
import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;

class FriendRequestClickListener implements View.OnClickListener {
	private final UserInfo friend;
	final FriendShowAdapter owner;

	FriendRequestClickListener(FriendShowAdapter adapter, UserInfo userInfo) {
		this.owner = adapter;
		this.friend = userInfo;
	}

	@Override
	public void onClick(View v) {
		// The friend's id is compared with the id stored in preferences. A match shows a "cannot
		// send a request to yourself" toast and stops before any network call.
		if (this.friend.getUserId().equals(AppUtils.getInstance().getPrefString("", ""))) {
			Toast.makeText(this.owner.context, "不允许发送请求给自己", Toast.LENGTH_SHORT).show();
			return;
		}
		ShareHandler.create(1, this.owner.context).showLoading("", "发送请求" + this.friend.getName());
		// The event type is "SINA" only when the friend's site equals "SINA"; any other site,
		// including null, yields "TQQ".
		String passurl = "http://www.friendapp.example/frelreq.html?mobid=" + AppUtils.getInstance().getPrefString("", "") + "&fuid=" + this.friend.getUserId() + "&eventtype=" + ("SINA".equals(this.friend.getSite()) ? "SINA" : "TQQ");
		TaskManager.getInstance().fetchString(passurl, new SendOkCallback(this));
	}
}
