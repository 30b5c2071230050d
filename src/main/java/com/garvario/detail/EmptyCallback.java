package com.garvario.detail;

import com.garvario.util.TaskManager;

/** Callback for actions that do not need a UI response. */
class EmptyCallback implements TaskManager.ResultCallback {
	final PerformanceInfoActivity activity;
	EmptyCallback(PerformanceInfoActivity a){ this.activity = a; }
	/**
	 * Ignores url and json; nothing on screen changes.
	 */
	@Override
	public void onResult(String url, String json) { 
	}
}
