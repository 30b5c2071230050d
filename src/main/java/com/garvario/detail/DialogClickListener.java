/*
 * Applies the distance option picked in a list dialog to the owning fragment, then closes the
 * dialog, resets the filter and restarts loading.
 */
package com.garvario.detail;

import android.content.DialogInterface;

import com.garvario.util.AppUtils;

	class DialogClickListener implements DialogInterface.OnClickListener {
		final LexFragment owner;

		DialogClickListener (LexFragment p){
			owner=p;
		}

		@Override
		public void onClick(DialogInterface dialog, int position) {
			
			// The position indexes distanceValues and distanceLabels in parallel, so both must
			// line up with the dialog's items.
			owner.miles = AppUtils.getInstance().toText(owner.distanceValues[position]);
			owner.bzzoneName = owner.distanceLabels[position];
			
			dialog.cancel();               
			owner.resetFilter();
			owner.restartLoad();
		}
	};
