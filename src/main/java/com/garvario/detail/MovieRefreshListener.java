/*
 * On pull-to-refresh, queues a request for page 1 of the owner's movie list under its cache key,
 * with responseListener receiving the result.
 */
package com.garvario.detail;

import com.garvario.base.MyListView;
import com.garvario.util.RequestExecutor;

	class MovieRefreshListener implements MyListView.OnRefreshListener {
		final MovieListFragment owner;

		MovieRefreshListener(MovieListFragment d) {
			owner = d;
		}

		@Override
		public void onRefresh() {
			RequestExecutor.getInstance().enqueueRequest(owner.cacheKey,
					owner.buildUrl(1), true, owner.responseListener);

		}
	}
