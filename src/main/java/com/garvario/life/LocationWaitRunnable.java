/*
 * Waits for a location by posting activity.locateRunnable again while none is known. Once a
 * location exists, it hides the loading indicator and reloads the list. Whether the saved city
 * matches decides if a city-locating prompt appears and if the filter action is added to the
 * action bar.
 */
package com.garvario.life;

import com.garvario.model.ShareHandler;
import com.tools.garvario.R;

class LocationWaitRunnable implements Runnable {
    private final LifeSpecialSubActivity activity;

    LocationWaitRunnable(LifeSpecialSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public synchronized void run() {
        // Until a location exists, locateRunnable is posted again after minRange milliseconds.
        if (!activity.hasLocation()) {
            activity.locateHandler.postDelayed(activity.locateRunnable,
                    activity.minRange);
        } else {
            ShareHandler.create(1, activity).hideLoading("");

            // A saved "gcity" that does not contain the activity's city clears firstLoad, so the
            // filter action below is skipped, and shows the city-locating prompt.
            if (!activity.getStringPref("gcity", "").contains(activity.city)) {
                activity.firstLoad = false;
                ShareHandler.create(1, activity).showLoading(
                        activity.getString(R.string.processtitle),
                        "正在定位城市，请稍候...");
            }

            if (activity.firstLoad) {
                activity.actionBar.addAction(activity.new FilterAction());
            }

            activity.reloadList();
            // Pending locate posts are removed after the reload, so no queued wait runs again.
            activity.locateHandler.removeCallbacks(activity.locateRunnable);
        }
    }
}
