package com.garvario.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

/**
 * Opens LifeSpecialSubActivity as the second-level list of the tapped special: its imgremark as the
 * title, isSecond and id.
 */
class SpecialPicClickListener implements View.OnClickListener {
	final SpecialItemAdapter adapter;
	private final HashMap data;

	SpecialPicClickListener(SpecialItemAdapter adapter,
			HashMap data) {
		this.adapter = adapter;
		this.data = data;
	}

	@Override
	public void onClick(View view) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		bundle.putString("title", adapter.toText(data.get("imgremark")));
		bundle.putString("isSecond", "Y");
		bundle.putString("id", adapter.toText(data.get("id")));
		intent.putExtras(bundle);
		intent.setClass(adapter.context,
				LifeSpecialSubActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		adapter.context.startActivity(intent);
	}
}
