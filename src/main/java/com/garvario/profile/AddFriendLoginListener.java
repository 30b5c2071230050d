/*
 * Forwards a finished social-platform authorization to AddMyFriendActivity so it loads that
 * platform's friends; the bundle of auth values goes unused.
 */
package com.garvario.profile;

import android.os.Bundle;

import com.garvario.model.Platform;
import com.garvario.model.SocialManager.AuthCallback;

class AddFriendLoginListener implements AuthCallback {

	final AddMyFriendActivity activity;

	AddFriendLoginListener(AddMyFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAuthorized(Bundle values, Platform platform) {
		activity.fetchPlatformFriends(platform);
	}

}
