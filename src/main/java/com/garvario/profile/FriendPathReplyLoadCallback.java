/*
 * Handles a fresh page-1 load of replies for FriendPathReplyActivity by caching the response,
 * parsing it into replyList, giving that list to the adapter and ending the pull-to-refresh state.
 */
package com.garvario.profile;

import com.garvario.util.AppUtils;
import com.garvario.util.RequestExecutor.RequestListener;

class FriendPathReplyLoadCallback implements RequestListener {

	final FriendPathReplyActivity activity;

	FriendPathReplyLoadCallback(FriendPathReplyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String uri, String response) {
		activity.refreshing = true;
		activity.page = 1;
		activity.cacheResponse(activity.cacheKey, response);
		// The next page to fetch is stored; after this reset it is always 2.
		AppUtils.getInstance().putPrefInt("replypage", activity.page + 1);
		activity.parseResponse();
		activity.adapter.setItems(activity.replyList);
		activity.pathListView.refreshComplete(false,
				"updtimePathReply");
	}

	@Override
	public void onFinished() {
		// Refresh also completes here, so the list leaves its refreshing state even without a
		// result.
		activity.pathListView.refreshComplete(false,
				"updtimePathReply");
	}
}
