/*
 * Pull-to-refresh handler for the hotel order list: it replaces the loaded orders with an empty
 * list, stores 1 under the "page" preference, then calls the activity's initEmpty.
 */
package com.garvario.profile;

import com.garvario.base.MyListView;
import com.garvario.util.AppUtils;

import java.util.ArrayList;

class PullRefreshListener implements MyListView.OnRefreshListener {
    final OrderHotelListActivity activity;

    PullRefreshListener(OrderHotelListActivity activity) {
        this.activity = activity;
    }

    @Override // com.garvario.base.MyListView.OnRefreshListener
    public void onRefresh() {
        this.activity.orderList = new ArrayList<>();
        AppUtils.getInstance().putPrefInt("page", 1);
        this.activity.initEmpty();
    }
}
