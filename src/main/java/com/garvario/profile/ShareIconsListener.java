/*
 * After any authorization, re-checks both SINA and TENC, whichever platform was just authorized,
 * and turns on the share icon and flag of each authorized one.
 */
package com.garvario.profile;

import android.os.Bundle;

import com.garvario.model.Platform;
import com.garvario.model.SocialManager;
import com.garvario.model.SocialManager.AuthCallback;
import com.tools.garvario.R;

class ShareIconsListener implements AuthCallback {

	final SNSCommentActivity activity;

	ShareIconsListener(SNSCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAuthorized(Bundle values, Platform platform) {
		// This only ever enables an icon and its flag; an unauthorized platform keeps whatever
		// state it already had.
		if (SocialManager.getInstance().isAuthorized(Platform.SINA)) {
			activity.sinaIcon.setImageResource(R.drawable.share_weibo);
			activity.sinaEnabled = true;
		}
		if (SocialManager.getInstance().isAuthorized(Platform.TENC)) {
			activity.qqIcon.setImageResource(R.drawable.share_qq);
			activity.qqEnabled = true;
		}
	}

}
