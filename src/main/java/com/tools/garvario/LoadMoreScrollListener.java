/*
 * Shows a load-more footer and starts the next page once the grid is scrolled to its end, and
 * hides the footer anywhere else.
 */
package com.tools.garvario;

import android.view.View;
import android.widget.AbsListView;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {
	final ImageGridFragment outer;
	LoadMoreScrollListener(ImageGridFragment imageGridFragment) {
		outer=imageGridFragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// Skips the all-zero callback that arrives while the grid has no items yet.
		if (firstVisibleItem == 0 && visibleItemCount == 0 && totalItemCount == 0) {
			return;
		}
		// True when the last item is on screen. For example, 12 + 8 = 20 items in total.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			// Nothing loads while pageCount equals prevPage, so the fragment's own bookkeeping of
			// these two values decides whether another request is made.
			if (outer.pageCount!=outer.prevPage) {
				// to fetch the next page data and refresh it to the list
				outer.loadMoreLayout.setVisibility(View.VISIBLE);
				outer.startLoadMore();
			}
		}else {
			outer.loadMoreLayout.setVisibility(View.GONE);
		}
	}
}
