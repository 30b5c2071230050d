package com.garvario.model;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's own AsyncTask: runInBackground (by default doInBackground) runs on a pool thread, and
 * the result reaches onPostExecute (by default onResult) on the main thread through a Handler.
 * onStart (by default onPreExecute) runs on the calling thread before the work starts.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

	public enum TaskStatus { PENDING, RUNNING, FINISHED }

	static abstract class ParamsCallable implements Callable {
		Object[] params;
	}

	private static final Executor EXECUTOR = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(10), new AsyncTaskThreadFactory());

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ParamsCallable worker = new AsyncWorkerCallable(this);
	private final FutureTask future = new FutureTask(worker);
	private volatile TaskStatus status = TaskStatus.PENDING;
	final AtomicBoolean invoked = new AtomicBoolean();
	private final AtomicBoolean cancelled = new AtomicBoolean();

	protected Result doInBackground(Params... params) {
		return null;
	}

	protected Result runInBackground(Params... params) {
		return doInBackground(params);
	}

	protected void onPreExecute() {
	}

	protected void onStart() {
		onPreExecute();
	}

	protected void onPostExecute(Result result) {
		onResult(result);
	}

	protected void onResult(Result result) {
	}

	public final TaskStatus getStatus() {
		return status;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled.set(true);
		return future.cancel(mayInterruptIfRunning);
	}

	public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
		if (status != TaskStatus.PENDING)
			throw new IllegalStateException("Cannot execute task: it is " + status);
		status = TaskStatus.RUNNING;
		onStart();
		worker.params = params;
		EXECUTOR.execute(future);
		return this;
	}

	/** Runs on the pool thread: hands the result to the main thread. */
	Object dispatchResult(final Object result) {
		handler.post(new Runnable() {
			public void run() {
				if (!cancelled.get())
					onPostExecute((Result) result);
				status = TaskStatus.FINISHED;
			}
		});
		return result;
	}
}
