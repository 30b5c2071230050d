/*
 * Base for UI feedback handlers whose show and hide methods do nothing here. create keeps the
 * chosen handler in a static field and attaches the context to it.
 */
package com.garvario.model;

import android.content.Context;

public abstract class ShareHandler {
	
	private static ShareHandler instance = null;
	
	protected Context context;

	/**
	 * Only type 1 selects LoadingToastHandler; any other code reuses the instance stored by an
	 * earlier call.
	 */
	public static ShareHandler create(int type, Context context) {
		switch(type){
		case 1:
			instance = LoadingToastHandler.getInstance();
			break;
		default:
		}
		instance.attach(context);
		return instance;
	}

	protected void attach(Context context) {
		this.context = context;
	}

	public void showLoading(String title, String msg) {
	}

	public void hideLoading(String msg) {
	}

	public void showToast(String msg) {
	}

}
