/*
 * Handles a click on one cinema row by copying the row's fields into a bundle and starting the
 * cinema info screen with it. Text fields pass through the adapter's toText. The two position
 * fields are also run through AppUtils.toMicroDegrees and stored as ints. The adapter supplies
 * both the text conversion and the context that launches the screen.
 */
package com.garvario.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvario.util.AppUtils;

import java.util.HashMap;

class CinemaItemClickListener implements View.OnClickListener {
	final CinemaListAdapter adapter;
	private final HashMap row;

	CinemaItemClickListener(CinemaListAdapter adapter, HashMap row) {
		this .adapter = adapter;
		this .row = row;
	}

	@Override
	public void onClick(View view) {
		Bundle bundle = new Bundle();	
		bundle.putString("name", adapter.toText(this.row.get("name")));
		bundle.putString("miles", adapter.toText(this.row.get("miles")));
		bundle.putString("address", adapter.toText(this.row.get("address")));
		bundle.putString("operprice", adapter.toText(this.row.get("operprice")));
		bundle.putString("telno", adapter.toText(this.row.get("telno")));
		bundle.putString("traffic", adapter.toText(this.row.get("traffic")));
		bundle.putString("promote", adapter.toText(this.row.get("promote")));
		bundle.putString("opertime", adapter.toText(this.row.get("opertime")));
		bundle.putString("largeimg", adapter.toText(this.row.get("largeimg")));
		// Positions are stored with putInt, not putString, so the receiving screen must read bxpos
		// and bypos back as ints.
		bundle.putInt("bxpos", AppUtils.getInstance().toMicroDegrees((Object) adapter.toText(this.row.get("bxpos"))));
		bundle.putInt("bypos", AppUtils.getInstance().toMicroDegrees((Object) adapter.toText(this.row.get("bypos"))));
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(adapter.context,
				MovieCinemaInfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// addFlags keeps SINGLE_TOP and CLEAR_TOP from the line above, where a second setFlags
		// call would replace them.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this .adapter.context.startActivity(intent);
    }
 }
