/*
 * Receives movie list responses for the owning fragment: it stores the cached response, parses the
 * fresh one into movieList, hands that to the adapter and ends the pull-refresh.
 */
package com.garvario.detail;

import com.garvario.util.RequestExecutor;

	class MovieLoadCallback implements RequestExecutor.RequestListener {

		final MovieListFragment owner;

		MovieLoadCallback(MovieListFragment outer) {
			owner = outer;
		}

		@Override
		public void onResult(String cachedResponse, String requestResponse) {

			owner.firstLoad = Boolean.TRUE;
			owner.putCache(owner.cacheKey, cachedResponse);
			owner.parseMovies(requestResponse);
			owner.movieAdapter.setItems(owner.movieList);
			// Both methods choose the update-time key from laterMode, so each list mode keeps its
			// own key.
			owner.movieListView.refreshComplete(false, owner.laterMode?"updtimeLaterMovie":"updtimeMovie");
		}

		@Override
		public void onFinished() {
			owner.movieListView.refreshComplete(true, owner.laterMode?"updtimeLaterMovie":"updtimeMovie");
		}
	}
