/*
 * Ignores the URL and response and only asks ProfileActivity to refresh its platform status.
 */
package com.garvario.profile;

import com.garvario.util.TaskManager.ResultCallback;

class ProfileRefreshCallback implements ResultCallback {

	final ProfileActivity activity;

	ProfileRefreshCallback(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String url, String result) {
		activity.refreshPlatformStatus();
	}
}
