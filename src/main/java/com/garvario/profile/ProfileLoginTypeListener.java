/*
 * Forwards a finished social-platform authorization to ProfileActivity so it loads that platform's
 * friends; the bundle goes unused.
 */
package com.garvario.profile;

import android.os.Bundle;

import com.garvario.model.Platform;
import com.garvario.model.SocialManager.AuthCallback;

class ProfileLoginTypeListener implements AuthCallback {

	final ProfileActivity activity;

	ProfileLoginTypeListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAuthorized(Bundle values, Platform platform) {
		activity.loadPlatformFriends(platform);
	}

}
