/*
 * Runs network requests on a shared bounded thread pool and keeps at most one active request per
 * URL. enqueueRequest skips URLs already listed in activeUrls and asks the app data store whether
 * the cached copy has expired. It submits a LoginTask, with a LoadFailHandler for the same URL and
 * listener, only when a download is due or the caller wants a callback for cached data. The pool
 * is created on first use and recreated if it has been shut down.
 */
package com.garvario.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestExecutor {

    private static RequestExecutor instance;

    /**
     * queue限制 (FIFO)
     **/
    public static int maxQueueSize = 50;

    public static interface RequestListener {

        public void onResult(String topohint, String data);

        public void onFinished();
    }

    private ThreadPoolExecutor executor;
    final List activeUrls = new ArrayList();
    
    /**
     * 线程池中基本线程数
     */
    public int poolSize = 3;

    /**
     * The unsynchronised check avoids taking the lock once the instance exists, and the second
     * check inside the lock stops two threads that both saw null from creating two instances.
     */
    public static RequestExecutor getInstance() {
        if (instance == null) {
            synchronized (RequestExecutor.class) {
                if (instance == null) {
                    instance = new RequestExecutor();
                }
            }
        }
        return instance;
    }

    private void ensureExecutor() {
        // poolSize and maxQueueSize are read only here, so changing them has no effect until the
        // executor is null or shut down and gets rebuilt.
        if (executor == null || executor.isShutdown()) {            
            // With poolSize 3: 3 core threads, a queue of 50, then up to 6 threads. So 56 tasks
            // fit, and the 57th is rejected and reported to enqueueRequest. A keep-alive of 0 ends extra threads
            // as soon as they are idle.
            executor = new ThreadPoolExecutor(poolSize,poolSize*2,
                    0L, TimeUnit.SECONDS, new ArrayBlockingQueue(maxQueueSize),new ThreadPoolExecutor.AbortPolicy());
        }      
    }

    public void enqueueRequest(String postStr, String url,
            boolean callbackOnCached, RequestExecutor.RequestListener callback) {
        
        // A URL already in activeUrls is dropped without any callback.
        if (!activeUrls.contains(url)) {
            boolean shouldDownload = GarvarioApp.dataStore
                            .isExpired(url);
            // If the data is fresh and the caller does not want cached callbacks, nothing is
            // submitted and the listener is never called.
            if (shouldDownload || callbackOnCached) {
                activeUrls.add(url);
                ensureExecutor();

                LoadFailHandler loadFailHandler = new LoadFailHandler(this,url, callback);
                
                LoginTask workerTask = new LoginTask(
                		this,
                		postStr,
                		url,
                		loadFailHandler,
                        callback);
                
                try {
                    executor.submit(workerTask);
                } catch (RejectedExecutionException e) {
                    // On rejection the URL leaves activeUrls so it can be requested again, and
                    // onFinished tells the listener the request ended without onResult being
                    // called.
                    activeUrls.remove(url);
                    callback.onFinished();
                }
            }
        }
    }
}
