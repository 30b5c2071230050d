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
    public void onScroll(AbsListView view, int fV, int vI, int tI) {
    	activity.listView.setFirstVisibleItem(fV);
    	// Index of the last visible row; with fV=10 and vI=5 this is 14.
    	activity.listOffset = fV + vI - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
    	
    	// The -1+1 cancels out, so this equals the adapter's count.
    	int lastItem = activity.resultAdapter.getCount()-1+1;
    	// State 0 is SCROLL_STATE_IDLE, so the check runs only once scrolling stops.
    	if(state==0&&activity.listOffset ==lastItem){

    		
    		Log.i("LOADMORE", "loading...");
    		
    	}
    }
    

    
}
