/*
 * After a social-platform authorization, loads the platform user's profile and sends a login
 * request to the server, handing the reply to the activity's loginCallback. The password it sends
 * is the MD5 of the stored access token for that platform. An empty user id stops the flow with a
 * login-failure prompt.
 */
package com.garvario.profile;

import android.net.Uri;
import android.os.Bundle;

import com.garvario.model.Platform;
import com.garvario.model.SocialManager;
import com.garvario.model.SocialManager.AuthCallback;
import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;

class LoginAuthListener implements AuthCallback {

	final LoginActivity activity;

	LoginAuthListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAuthorized(Bundle bundle, Platform platform) {
		activity.showLoadingDialog();
		activity.loginManager = SocialManager.getInstance()
				.fetchUserInfo(platform);
		// toText turns the user id into text; the login request is only sent when that text is not
		// empty.
		if (!"".equals(AppUtils.getInstance().toText(activity.loginManager.getUserId()))) {
			// Only SINA and TENC read a token; any other platform keeps the pendingTarget value
			// set before.
			switch (platform) {
			case SINA:

				activity.pendingTarget = activity.getStringPref(
						"S_ACCESS_TOKEN", "");
				break;
			case TENC:
				activity.pendingTarget = activity.getStringPref(
						"T_ACCESS_TOKEN", "");
				break;
			}
			activity.password = AppUtils.getInstance().md5(
					activity.pendingTarget);
			// The text fields are URL-encoded with Uri.encode, while deviceId, the user id, the
			// hash and gender are added as they are.
			TaskManager.getInstance()
					.fetchString(
							"http://www.sampleapp.example/genlogin.html?deviceid="
									+ activity.deviceId
									+ "&lpic="
									+ Uri.encode(activity.loginManager.getAvatarUrl())
									+ "&name="
									+ Uri.encode(activity.loginManager.getName())
									+ "&pic="
									+ Uri.encode(activity.loginManager
											.getProfileImageUrl())
									+ "&mobid="
									+ activity.loginManager.getUserId()
									+ "&password=" + activity.password
									+ "&city="
									+ Uri.encode(activity.loginManager.getCity())
									+ "&province="
									+ Uri.encode(activity.loginManager.getProvince())
									+ "&sex="
									+ activity.loginManager.getGender(),
							activity.loginCallback);
		} else {
			activity.promptCitySwitch("登录失败");
		}
	}

}
