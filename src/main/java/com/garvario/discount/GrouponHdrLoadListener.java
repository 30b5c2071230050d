/*
 * Network callback for GrouponHdrActivity. A result replaces the list with the fresh response and
 * caches it, and onFinished closes the list's refresh state.
 */
package com.garvario.discount;

import com.garvario.util.RequestExecutor;

/**
 * 加载数据的网络请求回调处理。
 *
 */
class GrouponHdrLoadListener implements RequestExecutor.RequestListener {

    private final GrouponHdrActivity activity;

    GrouponHdrLoadListener(GrouponHdrActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String url, String result) {
        activity.resetList = true;
        // pageNumber is set to 1 and then advanced, so it is 2 after every result, whatever its
        // value was before.
        activity.pageNumber = 1;
        activity.savePref(activity.listCacheKey, result);
        // The raw response is already cached and held in resultKey when parseResult and setItems
        // run.
        activity.resultKey = result;
        activity.pageNumber++;

        activity.parseResult();
        activity.adapter.setItems(activity.items, activity.listCacheKey);
        activity.listView.refreshComplete(false, "updtimeGroupon");
    }

    @Override
    public void onFinished() {
        // Called with true here, unlike the false passed in onResult, under the same
        // updtimeGroupon key.
        activity.listView.refreshComplete(true, "updtimeGroupon");
    }
}
