/*
 * Finishes a login once the server reply arrives. It checks that the reply is valid for the
 * current user, copies the background image and three unread counters from the first profile
 * summary, and then calls onLoginSuccess with the platform user's details.
 */
package com.garvario.profile;

import java.util.Map;

import com.garvario.service.UserDataService;
import com.garvario.model.ShareHandler;
import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager.ResultCallback;

class LoginResultCallback implements ResultCallback {

	final LoginActivity activity;

	LoginResultCallback(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String url, String result) {
		// A failed check returns early, so the loading indicator is not hidden here and
		// onLoginSuccess never runs.
		if (activity.dataStore.isUpdatedIn(activity.loginManager.getUserId(), result) == false) {
			activity.promptCitySwitch("登录失败");
			return;
		}
		UserDataService.getInstance().getProfileSummaries(result,
				activity.pendingList);
		// With no summaries, the counters in prefs stay unchanged and pendingName keeps its
		// earlier value, which is still passed to onLoginSuccess.
		if (activity.pendingList.size() > 0) {
			activity.pendingName = AppUtils.getInstance().toText(
					((Map) activity.pendingList.get(0)).get("bgimg"));
			activity.putIntPref("NEWPATHCNT", AppUtils.getInstance().toInt(
					((Map) activity.pendingList.get(0)).get("newpathcnt")));
			activity.putIntPref("NEWREQCNT", AppUtils.getInstance().toInt(
					((Map) activity.pendingList.get(0)).get("newreqcnt")));
			activity.putIntPref("NEWREPLYCNT", AppUtils.getInstance().toInt(
					((Map) activity.pendingList.get(0)).get("newreplycnt")));

		}
		ShareHandler.create(1, activity).hideLoading("");
		activity.onLoginSuccess(activity.loginManager.getUserId(),
				activity.loginManager.getName(), activity.loginManager
						.getProfileImageUrl(), activity.loginManager
						.getAvatarUrl(), activity.pendingName);
	}
}
