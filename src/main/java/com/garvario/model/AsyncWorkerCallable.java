/*
 * Runs a BackgroundTask's work on a pool thread: it marks the task invoked, drops the thread to
 * background priority, runs runInBackground on params and returns what dispatchResult gives back.
 */
package com.garvario.model;

import android.os.Process;

class AsyncWorkerCallable extends BackgroundTask.ParamsCallable {

	final BackgroundTask owner;

	AsyncWorkerCallable(BackgroundTask t) {
		super();
		owner = t;
	}

	@Override
	public Object call() {
		owner.invoked.set(true);
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		Object result = owner.runInBackground(params);
		return owner.dispatchResult(result);
	}
}
