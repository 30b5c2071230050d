/*
 * Handles the pull-to-refresh result for PerformanceFragment by switching the owner to replace
 * mode, rewriting the cache, reparsing and redisplaying the JSON, then ending the refresh;
 * onFinished ends it too, passing true.
 */
package com.garvario.detail;

import com.garvario.util.AppUtils;
import com.garvario.util.RequestExecutor;

/** Callback used for the forced refresh after pull-to-refresh. */
class DataLoadCallback implements RequestExecutor.RequestListener {
	final PerformanceFragment owner;
	DataLoadCallback(PerformanceFragment f){ this.owner = f; }
	@Override public void onResult(String url, String json) {
		// Page 1 has just arrived, so the next load-more requests page 2.
		AppUtils.getInstance().putPrefInt("page",2);
		owner.replaceList= true;
		owner.putCache(owner.cacheKey, url); //Replace cache
		owner.parsePage(json);
		owner.refreshAdapter();
		owner.listView.refreshComplete(false,"updtimePer");
	}
	@Override public void onFinished() {
		owner.listView.refreshComplete(true,"updtimePer");
	}
}
