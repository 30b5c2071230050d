/*
 * Confirming logout clears two stored preferences, logs out of every social platform and opens
 * LoginActivity with the back stack cleared. It then finishes the profile screen and shows a
 * message naming the account.
 */
package com.garvario.profile;

import android.content.DialogInterface;
import android.os.Bundle;

import com.garvario.model.SocialManager;

class LogoutConfirmListener implements DialogInterface.OnClickListener {

	final ProfileActivity activity;

	LogoutConfirmListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.putStringPref("", "");
		activity.putStringPref("N", "N");
		SocialManager.getInstance().logoutAll();
		activity.startActivityClearTop(LoginActivity.class,
				new Bundle());
		activity.finish();
		// The message runs after finish, so it relies on showMessage working while the activity is
		// finishing.
		activity.showMessage("账户" + activity.loginname + "注销成功");
	}

}
