package com.garvario.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

/**
 * Opens LifeSpecialSubActivity for the tapped picture. Only id and imgremark are passed, although
 * that screen also reads title, favpage and isSecond.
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
		bundle.putString("imgremark", adapter.toText(data.get("imgremark")));
		bundle.putString("id", adapter.toText(data.get("id")));
		intent.putExtras(bundle);
		intent.setClass(adapter.context,
				LifeSpecialSubActivity.class);
		intent.addFlags(268435456);
		adapter.context.startActivity(intent);
	}
}
