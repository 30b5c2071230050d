package com.garvario.train;

import com.garvario.base.MyListView;
import com.garvario.util.AppUtils;

import java.util.ArrayList;

// Listen for list refresh
class RefreshListener implements MyListView.OnRefreshListener {
	
	final TrainTimesheetActivity activity;
	
	RefreshListener(TrainTimesheetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onRefresh() {		

		// Cache and page are reset before initEmpty runs, so the reload starts at page 1 rather
		// than reusing stored results.
		activity.freshLoad=true;
		activity.trainList=new ArrayList<>();
		activity.removePref(activity.cacheKey);
		AppUtils.getInstance().putPrefInt("page", 1);		
		// The footer is dropped here; the load path has to add it back if more pages follow.
		activity.listView.removeFooterView(activity.loadMoreView);
		
		activity.initEmpty();
	}

}
