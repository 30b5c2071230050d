/*
 * Pull-to-refresh on the reply list always asks for page 1 again, using the activity's cache key,
 * and hands the response to its ajaxCallback.
 */
package com.garvario.profile;

import com.garvario.base.MyListView.OnRefreshListener;
import com.garvario.util.RequestExecutor;

class FriendPathReplyRefreshListener implements OnRefreshListener {

	final FriendPathReplyActivity activity;

	FriendPathReplyRefreshListener(FriendPathReplyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		RequestExecutor.getInstance().enqueueRequest(activity.cacheKey,
				activity.buildUrl(1),
				true, activity.ajaxCallback);
	}

}
