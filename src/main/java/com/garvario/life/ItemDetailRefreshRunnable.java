/*
 * Each run rebinds the activity's shop views and then fills in their shop information, in that
 * order.
 */
package com.garvario.life;

class ItemDetailRefreshRunnable implements Runnable {
    private final LifeItemDetailActivity activity;

    ItemDetailRefreshRunnable(LifeItemDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public synchronized void run() {
        activity.bindShopViews();
        activity.fillShopInfo();
    }
}
