/*
 * Sends a click on a price row's order button to HotelPriceAdapter.openBooking, using the row map
 * captured when that row was bound.
 */
package com.garvario.hotel;

import android.view.View;

import java.util.HashMap;

/**
 * Handles order button clicks.
 */
class OrderClickListener implements android.view.View.OnClickListener {

    private final HashMap row;
    final HotelPriceAdapter adapter;

    OrderClickListener(HotelPriceAdapter hotelPriceAdapter, HashMap row) {
        this.adapter = hotelPriceAdapter;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        adapter.openBooking(row);
    }
}
