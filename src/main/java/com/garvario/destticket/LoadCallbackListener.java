/*
 * Handles the first-page response of a refresh: stores the URL under cacheKey, records the next
 * page, parses the JSON into ticketList and resets the adapter to non-history mode.
 */
package com.garvario.destticket;

import com.garvario.util.AppUtils;
import com.garvario.util.RequestExecutor;

class LoadCallbackListener implements RequestExecutor.RequestListener {

    final DestTicketActivity activity;

    LoadCallbackListener(DestTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final String url, final String json) {
        activity.resetList = true;
        activity.pageNo = 1;
        activity.savePref(activity.cacheKey, url);
        // pageNo was just set to 1, so the stored page is 2.
        AppUtils.getInstance().putPrefInt("page", activity.pageNo + 1);
        activity.response = json;
        activity.parseResponse();
        activity.adapter.setData(activity.ticketList, activity.infoMap, false);
        activity.listView.refreshComplete(false,"updtimeTicket");
    }

    @Override
    public void onFinished() {
        activity.listView.refreshComplete(true,"updtimeTicket");
    }
}
