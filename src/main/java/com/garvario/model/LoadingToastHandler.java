/*
 * Singleton ShareHandler that shows an indeterminate ProgressDialog and long Toasts on the context
 * set by ShareHandler.attach. Every call first dismisses the previous dialog, so at most one stays
 * open.
 */
package com.garvario.model;

import android.app.ProgressDialog;
import android.widget.Toast;

class LoadingToastHandler extends ShareHandler {
	
	private static LoadingToastHandler instance = null;
	
	private ProgressDialog progressDialog = null;
	
	public static LoadingToastHandler getInstance() {
		if(instance == null){
			instance = new LoadingToastHandler();
		}
		return instance;
	}
	
	@Override
	public void showToast(String msg) {
		if(progressDialog != null)progressDialog.dismiss();
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void showLoading(String title, String msg) {
		if(progressDialog != null)progressDialog.dismiss();
		// The title argument is ignored and the dialog gets an empty title; the user may cancel it
		// with the back key.
		progressDialog = ProgressDialog.show(context, "", msg, true);
		progressDialog.setCancelable(true);
	}

	@Override
	public void hideLoading(String msg) {
		if(progressDialog != null)progressDialog.dismiss();
	}

}
