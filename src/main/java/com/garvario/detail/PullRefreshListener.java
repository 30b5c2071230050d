/*
 * On pull-down, empties the owner's items and queues page 1 under the owner's cache key, with the
 * flag set to true, for owner.loadCallback to handle.
 */
package com.garvario.detail;

import com.garvario.base.MyListView;

import java.util.ArrayList;

/** OnRefreshListener used by the pull-to-refresh list view. */
class PullRefreshListener implements MyListView.OnRefreshListener {
	final PerformanceFragment owner;
	PullRefreshListener(PerformanceFragment f){ this.owner = f; }
	@Override public void onRefresh() {
		owner.items=new ArrayList();
		com.garvario.util.RequestExecutor.getInstance().enqueueRequest(
				owner.cacheKey,
				owner.buildUrl(1),
				true,
				owner.loadCallback);
	}
}
