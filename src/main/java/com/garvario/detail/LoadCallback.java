/*
 * Receives list request results for the owning fragment: it caches and parses the response,
 * redraws the list and ends the pull-refresh.
 */
package com.garvario.detail;

import com.garvario.util.AppUtils;
import com.garvario.util.RequestExecutor;

	class LoadCallback implements RequestExecutor.RequestListener{
		final LexFragment owner;
		LoadCallback (LexFragment p){
			owner =p;
		}

		@Override
		public void onFinished() {
			owner.listView.refreshComplete(true, "updtimeLex");
		}

		@Override
		public void onResult(String cachedResponse,
				String requestResponse) {
			
			// Stores 2 as the shared page preference, because this result holds the first page.
			AppUtils.getInstance().putPrefInt("page", 2);
			owner.resetList = true;
			owner.putCache(owner.cacheKey, cachedResponse);
			owner.parsePage(requestResponse);
			owner.refreshList();
			// onResult passes false and onFinished passes true, both with the same update-time
			// key.
			owner.listView.refreshComplete(false,"updtimeLex");
			
		}
	}
