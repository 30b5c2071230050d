/*
 * Turns a friend-search response into the AddMyFriendActivity list and shows it. An empty result
 * shows a not-found toast and leaves the adapter as it was.
 */
package com.garvario.profile;

import com.garvario.service.UserDataService;
import com.garvario.model.ShareHandler;
import com.garvario.util.TaskManager.ResultCallback;

class FriendSearchCallback implements ResultCallback {

	final AddMyFriendActivity activity;

	FriendSearchCallback(AddMyFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String url, String result) {
		// getContacts fills activity.list from the response text; the size check below reads that
		// list afterwards.
		UserDataService.getInstance().getContacts(result,
				activity.list);
		if (activity.list.size() > 0) {
			ShareHandler.create(1, activity).hideLoading("");
			activity.adapter.setData(activity.list);
			// The adapter is set again after its data is given, so the list view shows the new
			// results.
			activity.lv.setListAdapter(activity.adapter);
		} else {
			ShareHandler.create(1, activity).showToast(
					"没有找到你查询的好友");
		}
	}

}
