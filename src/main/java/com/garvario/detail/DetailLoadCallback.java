/*
 * Receives the text of a background load for an activity detail screen and parses it into that
 * screen's extraItems list. When the list has entries, it copies the first entry's fields into the
 * screen's fields. It then calls populateViews, bindActivityView and loadRelatedActivities in that
 * order, after every field has been assigned. An empty result leaves the screen's fields and views
 * as they were.
 */
package com.garvario.detail;

import com.garvario.service.LifeServiceData;
import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;

import java.util.HashMap;

class DetailLoadCallback implements TaskManager.ResultCallback {
    final LexInfoActivity activity;

    DetailLoadCallback(LexInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String key, String response) {
        // The list is handed in to be filled and is read back below, rather than taken from a
        // return value.
        LifeServiceData.getInstance().addGroupBuys(response, this.activity.extraItems);
        if ((this.activity.extraItems.size() != 0) && (this.activity.extraItems != null)) {
            // Only the first parsed entry is used, and any further entries are ignored.
            this.activity.extraMap = ((HashMap) this.activity.extraItems.get(0));
            this.activity.activityTitle = this.activity.toStr(this.activity.extraMap.get("title"));
            this.activity.address = this.activity.toStr(this.activity.extraMap.get("address"));
            this.activity.wishers = this.activity.toStr(this.activity.extraMap.get("wishers"));
            this.activity.participants = this.activity.toStr(this.activity.extraMap.get("participants"));
            this.activity.activityId = this.activity.toStr(this.activity.extraMap.get("id"));
            this.activity.organizerName = this.activity.toStr(this.activity.extraMap.get("name"));
            this.activity.bxPos = this.activity.toStr(this.activity.extraMap.get("bxpos"));
            this.activity.byPos = this.activity.toStr(this.activity.extraMap.get("bypos"));
            this.activity.content = this.activity.toStr(this.activity.extraMap.get("content"));
            this.activity.relatedUarId = this.activity.toStr(this.activity.extraMap.get("relids"));
            // smallimg holds only a file name, which is appended to a fixed image base path to
            // form a full address.
            this.activity.smallImage = ("http://image.lifeguide.example/cactivity/" + this.activity.toStr(this.activity.extraMap.get("smallimg")));
            // Joins start and end into one range string; for example, starttime "10:00" and
            // endtime "12:00" give "10:00 ~ 12:00".
            this.activity.time = new StringBuilder(String.valueOf(this.activity.toStr(this.activity.extraMap.get("starttime")))).append(" ~ ").append(this.activity.toStr(this.activity.extraMap.get("endtime"))).toString();
            // date is computed from the endtimelong field through daysUntil, not from the
            // formatted endtime text used above.
            this.activity.date = AppUtils.getInstance().daysUntil(this.activity.toStr(this.activity.extraMap.get("endtimelong")));
            this.activity.populateViews();
            this.activity.bindActivityView();
            this.activity.loadRelatedActivities();
        }
    }
}
