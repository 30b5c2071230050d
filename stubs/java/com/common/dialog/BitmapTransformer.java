/*
 * Stand-in for com.common.dialog.BitmapTransformer, the obfuscated update listener of the update
 * SDK (com.c.a.d): onUpdateReturned(status), 0 meaning an update is there. The stand-in update
 * check finds none, so it is never called.
 */
package com.common.dialog;

public interface BitmapTransformer {
	void onUpdateReturned(int status);
}
