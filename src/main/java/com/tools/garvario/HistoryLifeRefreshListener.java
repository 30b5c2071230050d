/*
 * Refreshes both history adapters once a task result arrives.
 */
package com.tools.garvario;

import com.garvario.util.TaskManager;

class HistoryLifeRefreshListener implements TaskManager.ResultCallback {
	final HistroyLifeActivity activity;
	HistoryLifeRefreshListener(HistroyLifeActivity activity) {
		this.activity=activity;
	}
	@Override
	public void onResult(String key, String result) {
		// Regrouping runs first, because both adapters below read the activity's lists and maps
		// after this call.
		activity.config.groupTuanByShop(result,activity.extras);
		activity.listAdapter.setData(activity.historyList, activity.extras, activity.filterText, activity.historyMap,true);
		// The expandable adapter gets the grouped lists with the same extras and filter text as
		// the flat list.
		activity.expandAdapter.setData(activity.groupList, activity.childLists, activity.extras, activity.filterText);
}}
