/*
 * On pull-to-refresh, gives the owner an empty dataList and queues a page-1 request under its
 * cache key, with refreshCallback receiving the result.
 */
package com.garvario.detail;

import com.garvario.base.MyListView;
import com.garvario.util.RequestExecutor;

import java.util.ArrayList;

	class RefreshListener implements MyListView.OnRefreshListener {
		final LexFragment owner;
		RefreshListener(LexFragment d){
			owner=d;
		}
		@Override
		public void onRefresh() {
			owner.dataList = new ArrayList();
			RequestExecutor.getInstance().enqueueRequest(owner.cacheKey,owner.buildUrl(1), true, owner.refreshCallback);
		
		}
	}
