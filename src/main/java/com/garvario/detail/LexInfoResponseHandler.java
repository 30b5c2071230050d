/*
 * Fills the detail screen once a background result arrives. The JSON text in value first drives
 * the image grid of five preview slots. Only when the activity was opened from a list does it also
 * fill the related section. In that case the related items are parsed into activity.items, five
 * related ids are stored on the activity, and the five related title, layout and image slots are
 * bound with the same image worker.
 */
package com.garvario.detail;

import com.garvario.service.LifeServiceData;
import com.garvario.util.AppUtils;
import com.garvario.util.JsonUtil;
import com.garvario.util.TaskManager;

class LexInfoResponseHandler implements TaskManager.ResultCallback {
	final LexInfoActivity activity;

	LexInfoResponseHandler(final LexInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(final String id, final String value) {
		AppUtils.getInstance().bindImageGrid("活动图片", value,
				this.activity.previewProgressTitleView,
				this.activity.previewTitleView,
				this.activity.previewProgress, this.activity.previewContent,
				this.activity.previewImage1, this.activity.previewImage2,
				this.activity.previewImage3, this.activity.previewImage4,
				this.activity.previewImage5, this.activity.imageWorker);

		// Without fromList none of the related fields are touched, so relatedId1 to relatedId5
		// keep whatever they held before.
		if (activity.fromList){
		LifeServiceData.getInstance().addRelatedItems(value, this.activity.items);
		// A relcnt of 0 means no related items, so the description view is given up to 1000 lines.
		if (AppUtils.getInstance().toInt(JsonUtil.getInstance().getValue(value,"relcnt")) == 0)
			activity.descView.setMaxLines(1000);
		this.activity.relatedId1 = AppUtils.getInstance().toText(
						JsonUtil.getInstance().getValue(value,"relid1"));
		this.activity.relatedId2 = AppUtils.getInstance()
				.toText(
						JsonUtil.getInstance().getValue(value,"relid2"));
		this.activity.relatedId3 = AppUtils.getInstance()
				.toText(
						JsonUtil.getInstance().getValue(value,"relid3"));
		this.activity.relatedId4 = AppUtils.getInstance()
				.toText(
						JsonUtil.getInstance().getValue(value,"relid4"));
		this.activity.relatedId5 = AppUtils.getInstance()
				.toText(
						JsonUtil.getInstance().getValue(value,"relid5"));
		// This runs after addRelatedItems, so the bound list reads the items that call just
		// filled.
		AppUtils.getInstance().bindActivityList(
				"喜欢该活动的人也喜欢", value,
				this.activity.items,
				
				this.activity.relatedContent,
				this.activity.relatedTitle,
				this.activity.relatedProgressTitle,
				this.activity.relatedProgress,
				this.activity.relatedTitle1,
				this.activity.relatedLayout1,
				this.activity.relatedImage1,
				this.activity.relatedTitle2,
				this.activity.relatedLayout2,
				this.activity.relatedImage2,
				this.activity.relatedTitle3,
				this.activity.relatedLayout3,
				this.activity.relatedImage3,
				this.activity.relatedTitle4,
				this.activity.relatedLayout4,
				this.activity.relatedImage4,
				this.activity.relatedTitle5,
				this.activity.relatedLayout5,
				this.activity.relatedImage5,
				this.activity.imageWorker);
	}
	}
}
