/*
 * Handles the reply to a share post from SNSCommentActivity. On success it hides the loading
 * indicator, shows a message and closes the screen; on failure it shows a toast and keeps the
 * screen open.
 */
package com.garvario.profile;

import com.garvario.service.UserDataService;
import com.garvario.model.ShareHandler;
import com.garvario.util.TaskManager.ResultCallback;

class ShareResultCallback implements ResultCallback {

	final SNSCommentActivity activity;

	ShareResultCallback(SNSCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String url, String result) {
		if (UserDataService.getInstance().isUpdated(result)) {
			ShareHandler.create(1, activity).hideLoading("");
			activity.showMessage("分享成功");
			activity.finish();
		} else {
			ShareHandler.create(1, activity).showToast("分享失败");
		}

	}

}
