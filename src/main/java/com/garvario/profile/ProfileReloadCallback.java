/*
 * On any result, whatever its content, asks ProfileActivity to refresh its platform status.
 */
package com.garvario.profile;

import com.garvario.util.TaskManager.ResultCallback;

class ProfileReloadCallback implements ResultCallback {

	final ProfileActivity activity;

	ProfileReloadCallback(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String uri, String result) {
		activity.refreshPlatformStatus();
	}
}
