/*
 * Stand-in for com.common.dialog.BitmapTransformer, the obfuscated update listener of the update
 * SDK (com.c.a.d): onSelected(status) is onUpdateReturned, 0 meaning an update is there. The
 * stand-in update check finds none, so it is never called.
 */
package com.common.dialog;

public interface BitmapTransformer {
	void onSelected(int status);
}
