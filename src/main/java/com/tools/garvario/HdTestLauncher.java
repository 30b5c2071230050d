/*
 * Click handler that opens the HDTest screen through the owning LifeMainActivity, passing an empty
 * Bundle of extras.
 */
package com.tools.garvario;

import android.os.Bundle;

import com.garvario.base.OnButtonClickListener;
import com.garvario.detail.HDTest;

class HdTestLauncher implements OnButtonClickListener {

	final LifeMainActivity activity;

	HdTestLauncher(LifeMainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void onClick() {
		Bundle bundle = new Bundle();

		activity.startActivityWithExtras(HDTest.class, bundle);
	}
}
