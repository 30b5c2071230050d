/*
 * Handles the server reply to posting a comment on FriendPathCommActivity. On success it clears
 * the input, redraws the current comments and asks for page 1 again so the new comment shows; on
 * failure it only shows a toast.
 */
package com.garvario.profile;

import com.garvario.service.UserDataService;
import com.garvario.model.ShareHandler;
import com.garvario.util.GarvarioApp;
import com.garvario.util.TaskManager.ResultCallback;
import com.garvario.util.RequestExecutor;

class CommentResultCallback implements ResultCallback {

	final FriendPathCommActivity activity;

	CommentResultCallback(FriendPathCommActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String url, String result) {
		// isUpdated decides success from the raw reply text alone.
		if (UserDataService.getInstance().isUpdated(result)) {
			ShareHandler.create(1, activity).hideLoading("");
			activity.showMessage("评论成功");
			activity.commentInput.setText("");
			// Redraws from the comments already held; the refreshed list arrives later through
			// requestCallback.
			activity.commentAdapter.setData(activity.comments,
					activity.relatedFlag);
			// Always page 1, so after commenting the list restarts from the first page whatever
			// page was on screen.
			RequestExecutor.getInstance().enqueueRequest(activity.cacheKey,
					activity.buildUrl(1), true,
					activity.requestCallback);
			// A global flag, so other screens that read forceRefresh reload when they next check
			// it.
			GarvarioApp.instance.forceRefresh = true;
		} else {
			ShareHandler.create(1, activity).showToast("评论失败");
		}

	}
}
