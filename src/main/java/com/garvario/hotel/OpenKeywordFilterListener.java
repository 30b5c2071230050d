/*
 * Opens HotelFilterActivityKW from the adapter's context with an empty extras Bundle.
 * FLAG_ACTIVITY_NEW_TASK is added because the adapter holds a plain Context, which may not be an
 * Activity.
 */
package com.garvario.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Handles keyword filter button clicks.
 */
class OpenKeywordFilterListener implements android.view.View.OnClickListener {

    final HotelFilterAdapter2 adapter;

    OpenKeywordFilterListener(HotelFilterAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle args = new Bundle();
        intent.putExtras(args);
        intent.setClass(this.adapter.context, HotelFilterActivityKW.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.adapter.context.startActivity(intent);
    }
}
