/*
 * Refreshes the unread counters on ProfileActivity from a profile-summary response. It keeps the
 * three counts from the first summary in preferences and then redraws the badges.
 */
package com.garvario.profile;

import java.util.ArrayList;
import java.util.Map;

import com.garvario.service.UserDataService;
import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager.ResultCallback;

class ProfileDataCallback implements ResultCallback {

	final ProfileActivity activity;

	ProfileDataCallback(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String url, String result) {
		// A new list is made each time, so older summaries never mix with this response.
		activity.items = new ArrayList();
		UserDataService.getInstance().getProfileSummaries(result, activity.items);
		// An empty result leaves the stored counts and badges untouched.
		if (activity.items.size() > 0) {
			activity.putIntPref("NEWPATHCNT", AppUtils.getInstance().toInt(
					((Map) activity.items.get(0)).get("newpathcnt")));
			activity.putIntPref("NEWREQCNT", AppUtils.getInstance().toInt(
					((Map) activity.items.get(0)).get("newreqcnt")));
			activity.putIntPref("NEWREPLYCNT", AppUtils.getInstance().toInt(
					((Map) activity.items.get(0)).get("newreplycnt")));
			activity.refreshBadgeCounts();
		}
	}
}
