/*
 * Tracks the list's scroll position on the activity and logs a load-more message when scrolling
 * stops at the end. onScroll stores the first visible row on the activity's list view and the last
 * visible position in activity.listOffset, which onScrollStateChanged then reads.
 */
package com.garvario.train;

import android.util.Log;
import android.widget.AbsListView;

// Scroll listener class
class LoadMoreScrollListener implements AbsListView.OnScrollListener {
	
	final TrainTimesheetActivity activity;
	
	LoadMoreScrollListener(TrainTimesheetActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	activity.listView.setFirstVisibleItem(firstVisibleItem);
    	// Index of the last visible row; with firstVisibleItem=10 and visibleItemCount=5 this is 14.
    	activity.listOffset = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	
    	// This equals the adapter's count, one past its last row index. With 20 rows lastItem is
    	// 20, so the log fires only when scrolling is idle (state 0) and position 20 is the last
    	// one visible.
    	int lastItem = activity.resultAdapter.getCount()-1+1;
    	if(scrollState==0&&activity.listOffset ==lastItem){

    		
    		Log.i("LOADMORE", "loading...");
    		
    	}
    }
    

    
}
