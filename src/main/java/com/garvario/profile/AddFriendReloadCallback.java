/*
 * On any result, whatever its URL or body, asks AddMyFriendActivity to refresh its binding status.
 */
package com.garvario.profile;

import com.garvario.util.TaskManager.ResultCallback;

class AddFriendReloadCallback implements ResultCallback {

	final AddMyFriendActivity activity;

	AddFriendReloadCallback(AddMyFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String url, String result) {
		activity.refreshBindingStatus();
	}
}
