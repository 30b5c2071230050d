/*
 * Background task that reloads the saved history map from preferences under historyCacheKey into
 * the activity's infoMap.
 */
package com.garvario.destticket;

class DestTicketLoader implements Runnable {

    final DestTicketActivity activity;

    DestTicketLoader(DestTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public synchronized void run() {
        activity.infoMap = activity.getPrefMap(activity.historyCacheKey);
    }
}
