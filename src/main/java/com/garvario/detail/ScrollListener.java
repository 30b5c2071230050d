/*
 * Follows a list's scroll events for the owning fragment: it records visible positions, saves the
 * scroll position, hides the filter bar when a drag starts and triggers loadMore.
 */
package com.garvario.detail;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

	class ScrollListener implements OnScrollListener{
		final LexFragment owner;
		ScrollListener(LexFragment d){
			owner =d;
		}

	
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			owner.listView.setFirstVisibleItem(firstVisibleItem);
			owner.lastPosition = firstVisibleItem;
			// Index of the last visible row. For example, first 10 with 5 visible gives 14.
			owner.lastTop = firstVisibleItem + visibleItemCount - 1;

			if (owner.lastPosition == 0 || owner.lastTop == owner.adapter.getCount()) {
				owner.saveScrollPosition();
			}

		}

		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (owner.filterLayout.getVisibility()==View.VISIBLE && scrollState==OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) { //隐藏筛选栏,显示标题
				owner.filterLayout.setVisibility(View.GONE);
				owner.titleText.setVisibility(View.VISIBLE);
			}
			// loadMore runs only when the list is idle and the last visible index equals adapter
			// count + 1; with 20 rows, that index is 21.
			int count = owner.adapter.getCount() + 1;
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				owner.saveScrollPosition();
			}
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& owner.lastTop == count ) {
				owner.loadMore();
			}
		}
	}
