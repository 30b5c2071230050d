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
		if (SocialManager.getInstance().isAuthorized(Platform.SINA)) {
			activity.sinaShareIcon.setImageResource(R.drawable.share_weibo);
		}
		if (SocialManager.getInstance().isAuthorized(Platform.TENC)) {
			activity.qqShareIcon.setImageResource(R.drawable.share_qq);
		}
	}

}
