/*
 * A long press shows the delete dialog only in history mode, and always returns true, so the press
 * is consumed either way.
 */
package com.garvario.life;

import android.view.View;

import java.util.HashMap;

class ShopLongClickListener implements View.OnLongClickListener {
	final LifeListAdapter adapter;
	private final HashMap data;

	ShopLongClickListener(LifeListAdapter adapter,
			HashMap data) {
		this.adapter = adapter;
		this.data = data;
	}

	@Override
	public boolean onLongClick(View view) {
		if (adapter.historyMode)
			adapter.showDeleteDialog(data);
		return true;
	}
}
