/*
 * Names each new thread "AsyncTask #n", with n counting up from 1; the atomic counter keeps
 * numbers unique across concurrent calls.
 */
package com.garvario.model;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class AsyncTaskThreadFactory implements ThreadFactory {

	private final AtomicInteger threadCount = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
	}
}
