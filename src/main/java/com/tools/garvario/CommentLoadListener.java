/*
 * Handles the result of the comment request by marking the activity as loaded and refreshing its
 * list.
 */
package com.tools.garvario;

import com.garvario.util.RequestExecutor;

class CommentLoadListener implements RequestExecutor.RequestListener {
	final CommentActivity activity;
	CommentLoadListener(CommentActivity activity) {
		this.activity=activity;
	}
	@Override
	public void onResult(String reqId, String project) {
		activity.dataLoaded=true;
		activity.loadState=2;
		// The request id is stored under the activity's cache key before the comments are shown.
		activity.savePref(activity.cacheKey,reqId);
		activity.showComments(project);
		// Runs after showComments has handled the response, so the adapter receives the activity's
		// commentItems in their state after that call.
		activity.adapter.setItems(activity.commentItems);
	}
	@Override
	public void onFinished() {
	}
}
