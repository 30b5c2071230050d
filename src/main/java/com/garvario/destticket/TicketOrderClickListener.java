/*
 * Handles a click on a price row's order button by opening OrderTicketInfoSubmitActivity with that
 * ticket's data. It takes the destination name and context from the adapter it was built with and
 * the ticket fields from the row map, converting each through the adapter's toText.
 */
package com.garvario.destticket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvario.profile.OrderTicketInfoSubmitActivity;

import java.util.HashMap;

class TicketOrderClickListener implements View.OnClickListener {
	final TicketPriceAdapter adapter;

	/**
	 * Keeps the row map it is given; the extras are read from it only when the button is clicked.
	 */
	TicketOrderClickListener(TicketPriceAdapter adapter, HashMap ticketInfo){
		this.ticketInfo = ticketInfo;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		Bundle bundle = new Bundle();
			bundle.putString("destname", adapter.destName);
			bundle.putString("ticketid", adapter.toText(ticketInfo.get("ticketid")));
			bundle.putString("sceneryid", adapter.toText(ticketInfo.get("sceneryid")));
			bundle.putString("ticketname", adapter.toText(ticketInfo.get("ticketname")));
			bundle.putString("price", adapter.toText(ticketInfo.get("price")));
			bundle.putString("paymode", adapter.toText(ticketInfo.get("paymode")));
			bundle.putString("", "torder");
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(adapter.context, OrderTicketInfoSubmitActivity.class);
			// Started from the application context, so a new task is required
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			adapter.context.startActivity(intent);
		}
	private final HashMap ticketInfo;

}
