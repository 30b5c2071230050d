/*
 * Ignores the request URL and the response body, and only asks AddMyFriendActivity to refresh its
 * binding status.
 */
package com.garvario.profile;

import com.garvario.util.TaskManager.ResultCallback;

class AddFriendRefreshCallback implements ResultCallback {

	final AddMyFriendActivity activity;

	AddFriendRefreshCallback(AddMyFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String url, String result) {
		activity.refreshBindingStatus();
	}
}
