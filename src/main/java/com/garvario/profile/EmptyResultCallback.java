/*
 * Result callback for FriendRequestAdapter that ignores both the URL and the response entirely.
 */
package com.garvario.profile;

import com.garvario.util.TaskManager.ResultCallback;

class EmptyResultCallback implements ResultCallback {

	final FriendRequestAdapter owner;

	EmptyResultCallback(FriendRequestAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(String url, String response) {
	}
}
