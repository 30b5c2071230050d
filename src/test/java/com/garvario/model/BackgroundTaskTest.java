/*
 * Checks BackgroundTask's lifecycle with both sets of hook names. The pre hook runs first, the
 * work runs off the main looper, and the result is delivered on it. A task cancelled while working
 * delivers nothing. The settle helper alternates short sleeps with idling the main looper, so
 * callbacks posted from the worker thread get run.
 */
package com.garvario.model;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
	/**
	 * JUnit makes a new instance for each test, so the list starts empty in each.
	 */
	private final List<String> events = new ArrayList<>();

	/**
	 * Polls up to 250 times at 10 ms, about 2.5 s, and returns quietly on timeout; the callers'
	 * status and event assertions then catch a task that never finished.
	 */
	private void settle(BackgroundTask task) throws InterruptedException {
		for (int i = 0; i < 250 && task.getStatus() != BackgroundTask.TaskStatus.FINISHED; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void workRunsOffTheMainThreadAndTheResultComesBackOnIt() throws Exception {
		BackgroundTask<Object, Void, Integer> task = new BackgroundTask<Object, Void, Integer>() {
			protected void onPreExecute() {
				events.add("pre");
			}

			protected Integer doInBackground(Object... params) {
				// Records whether the work runs on the main looper; the expected events require
				// false here and true in onResult.
				events.add("main thread: " + (Looper.myLooper() == Looper.getMainLooper()));
				return (Integer) params[0] + 1;
			}

			protected void onResult(Integer result) {
				events.add("result " + result + " main thread: " + (Looper.myLooper() == Looper.getMainLooper()));
			}
		};
		assertEquals(BackgroundTask.TaskStatus.PENDING, task.getStatus());
		// 41 arrives as params[0], doInBackground returns 42, and the expected text shows onResult
		// received that value.
		task.execute(41);
		settle(task);
		assertEquals(BackgroundTask.TaskStatus.FINISHED, task.getStatus());
		assertEquals("[pre, main thread: false, result 42 main thread: true]", events.toString());
	}

	@Test
	public void theOtherHookNamesRunToo() throws Exception {
		BackgroundTask task = new BackgroundTask() {
			protected void onStart() {
				events.add("start");
			}

			protected Integer runInBackground(Object... params) {
				return 0;
			}

			protected void onPostExecute(Object result) {
				events.add("post " + result);
			}
		};
		task.execute();
		settle(task);
		assertEquals("[start, post 0]", events.toString());
	}

	@Test
	public void aCancelledTaskDeliversNothing() throws Exception {
		BackgroundTask task = new BackgroundTask() {
			protected Object doInBackground(Object... params) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				return "late";
			}

			protected void onPostExecute(Object result) {
				events.add("post");
			}
		};
		task.execute();
		// Cancelled right after execute while the work sleeps 100 ms; the 300 ms wait and the idle
		// then give any delivery its chance, and none must happen.
		task.cancel(false);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(0, events.size());
	}
}
