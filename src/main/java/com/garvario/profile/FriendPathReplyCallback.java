/*
 * Result callback for FriendPathReplyActivity that ignores both the URL and the response.
 */
package com.garvario.profile;

import com.garvario.util.TaskManager.ResultCallback;

class FriendPathReplyCallback implements ResultCallback {

	final FriendPathReplyActivity activity;

	FriendPathReplyCallback(FriendPathReplyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String url, String result) {
	}
}
