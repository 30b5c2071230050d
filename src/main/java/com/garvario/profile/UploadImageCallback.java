/*
 * Reads the small, medium and original image URLs from an upload response into SNSCommentActivity,
 * then publishes the post only if a small image URL came back.
 */
package com.garvario.profile;

import com.garvario.model.ShareHandler;
import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager.ResultCallback;
import com.garvario.util.JsonUtil;

class UploadImageCallback implements ResultCallback {

	final SNSCommentActivity activity;

	UploadImageCallback(SNSCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String url, String result) {
		activity.smallImage = AppUtils.getInstance().toText(
				(Object) JsonUtil.getInstance().getValue(result, "simgurl"));
		activity.midImage = AppUtils.getInstance().toText(
				(Object) JsonUtil.getInstance().getValue(result, "mimgurl"));
		activity.originImage = AppUtils.getInstance().toText(
				(Object) JsonUtil.getInstance().getValue(result, "oimgurl"));
		// Only the small URL decides success; an empty medium or original URL still lets publish
		// run.
		if (!"".equals(activity.smallImage)) {
			ShareHandler.create(1, activity).hideLoading("");
			// The loading indicator is hidden first, then publish is called once the three URLs
			// are stored.
			activity.publish();
		} else {
			ShareHandler.create(1, activity).showToast(
					"上传图片失败!");
		}

	}

}
