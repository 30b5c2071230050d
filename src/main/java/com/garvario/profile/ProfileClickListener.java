/*
 * Click handler for rows in PathReplyAdapter that opens the path comment screen with the
 * parameters captured when the listener was built.
 */
package com.garvario.profile;

import android.view.View;

import java.util.HashMap;

class ProfileClickListener implements View.OnClickListener {

	private final HashMap params;
	final PathReplyAdapter owner;

	ProfileClickListener(PathReplyAdapter owner, HashMap param) {
		this.owner = owner;
		params = param;
	}

	@Override
	public void onClick(View view) {
		owner.openPathComment(params);

	}
}
