/*
 * Pull-to-refresh on the order list starts over. It drops the loaded orders, sets the stored page
 * back to 1 and rebuilds the screen through initEmpty.
 */
package com.garvario.profile;

import com.garvario.base.MyListView.OnRefreshListener;
import com.garvario.util.AppUtils;

import java.util.ArrayList;

class OrderListRefreshListener implements OnRefreshListener {

	final OrderListActivity activity;

	OrderListRefreshListener(OrderListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.orderList = new ArrayList();
		AppUtils.getInstance().putPrefInt("page", 1);
		activity.initEmpty();
	}

}
