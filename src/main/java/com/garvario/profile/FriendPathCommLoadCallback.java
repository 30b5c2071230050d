/*
 * Handles a fresh page-1 load of FriendPathCommActivity comments. It caches the response, parses
 * it, and rebuilds the list, adding the load-more footer only when more pages exist.
 */
package com.garvario.profile;

import com.garvario.util.AppUtils;
import com.garvario.util.RequestExecutor.RequestListener;

class FriendPathCommLoadCallback implements RequestListener {
	final FriendPathCommActivity activity;

	FriendPathCommLoadCallback(FriendPathCommActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String uri, String response) {
		activity.isRefresh = true;
		activity.currentPage = 1;
		activity.cacheResponse(activity.cacheKey, response);
		// The footer is removed before parsing and added again only when needed, so the list never
		// holds two footers and loses the footer on a one-page result.
		activity.commentList.removeFooterView(activity.loadMoreView);
		// Stores the next page to fetch; after this reset that is always 2.
		AppUtils.getInstance().putPrefInt("commpage", activity.currentPage + 1);
		activity.parsePage();
		// For example, a pageCount of 3 adds the footer, while a pageCount of 1 leaves the list
		// without one.
		if (activity.pageCount > 1) {
			activity.commentList.addFooterView(activity.loadMoreView);
		}
		activity.commentList.setListAdapter(activity.commentAdapter);
		activity.commentAdapter.setData(activity.comments,
				activity.relatedFlag);
		activity.stopRefreshAnimation();
	}

	@Override
	public void onFinished() {
		// The refresh animation also stops here, so it ends even when no result arrives.
		activity.stopRefreshAnimation();
	}
}
