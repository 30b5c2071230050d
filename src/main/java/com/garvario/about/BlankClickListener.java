/*
 * Click handler for background tiles whose onClick does nothing.
 */
package com.garvario.about;

import android.view.View;

class BlankClickListener implements View.OnClickListener {
	final BackgroundListAdapter owner;

	BlankClickListener(BackgroundListAdapter owner) {
		this.owner = owner;
	}

	public void onClick(View view) {

	}
}
