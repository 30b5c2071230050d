/*
 * Records the last visible ticket row while the list scrolls, and logs a load-more message when
 * scrolling stops at the matching row.
 */
package com.tools.garvario;

import android.util.Log;
import android.widget.AbsListView;

class HistoryTicketScrollListener implements AbsListView.OnScrollListener {
	final HistroyTicketActivity activity;
	HistoryTicketScrollListener(HistroyTicketActivity activity) {
		this.activity=activity;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		activity.ticketList.setFirstVisibleItem(firstVisibleItem);
		// Despite its name, pageNumber holds the last visible row index. For example, first 3 with
		// 4 visible gives 6.
		activity.pageNumber=firstVisibleItem+visibleItemCount-1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This works out to the adapter count, since one is taken away and then added back.
		int lastPageNumber=(activity.adapter.getCount()-1)+1;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                if (activity.pageNumber == lastPageNumber){
                	Log.i("LOADMORE","loading...");
                }
        }
    }
}
