/*
 * Sends a tap anywhere on a price row's container to HotelPriceAdapter.openBooking with that row's
 * map, so it acts the same as the order button.
 */
package com.garvario.hotel;

import android.view.View;

import java.util.HashMap;

/**
 * Handles click events for price rows.
 */
class RowClickListener implements android.view.View.OnClickListener {

    private final HashMap row;
    final HotelPriceAdapter adapter;

    RowClickListener(HotelPriceAdapter hotelPriceAdapter, HashMap row) {
        this.adapter = hotelPriceAdapter;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        adapter.openBooking(row);
    }
}
