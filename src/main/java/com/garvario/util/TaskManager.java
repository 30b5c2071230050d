/*
 * Runs network and storage work on a shared thread pool and delivers results through per-request
 * Handlers, which run on the thread that created them. pendingKeys holds the key of each request
 * in flight. fetchString, fetchList, uploadFile and deleteItem each skip a key that is already
 * pending, add it, and remove it again if the pool rejects the task. The reply handler or
 * releaseKey removes it when the task ends. One shared instance comes from getInstance, and
 * ensureExecutor creates the pool before each submit if needed.
 */
package com.garvario.util;

import android.os.Handler;
import android.os.Message;

import com.garvario.model.LocationInfo;
import com.garvario.model.Platform;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager {
    private static TaskManager instance;
    public static int maxPending = 50;
    private ThreadPoolExecutor executor;
    /**
     * Each task writes this just before sending its reply, so it holds the most recent one sent.
     */
    Message lastMessage;
    /**
     * Keys compare by equals, and a lookup scans the whole list.
     */
    final List pendingKeys = new ArrayList();
    public int poolSize = 5;

    public interface ResultCallback {
        void onResult(String key, String result);
    }

    /**
     * Releases a failed task's key on its reply handler's thread, where the handlers and this class
     * change pendingKeys.
     */
    void releaseKey(Handler replyHandler, final String key) {
        replyHandler.post(new Runnable() {
            public void run() {
                pendingKeys.remove(key);
            }
        });
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    private void ensureExecutor() {
        if (this.executor == null || this.executor.isShutdown()) {
            // Core size is poolSize and the maximum is 20 threads, with 50 queued tasks. Extra
            // threads exit after 10 ms idle. Once all 20 are busy and 50 are waiting, new tasks
            // are rejected and their key is released. poolSize takes effect only when the pool is created.
            this.executor = new ThreadPoolExecutor(this.poolSize, 20, 10, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(50), new ThreadPoolExecutor.AbortPolicy());
        }
    }

    public void fetchString(String urlKey, ResultCallback resultCallback) {
        // A repeat request for a pending URL is dropped, and the forced refresh it may have asked
        // for is cancelled so the flag does not carry into a later fetch.
        if (this.pendingKeys.contains(urlKey)) {
            GarvarioApp.instance.forceRefresh = false;
            return;
        }
        this.pendingKeys.add(urlKey);
        ensureExecutor();
        // The handler is created here, so it binds to the calling thread's Looper; calling from a
        // thread without a Looper throws.
        Handler resultHandler = new TextResultHandler(this, urlKey, resultCallback);
        try {
            this.executor.submit(new FetchTask(this, urlKey, resultHandler));
        } catch (RejectedExecutionException e) {
            this.pendingKeys.remove(urlKey);
        }
    }

    public void fetchList(String key, ArrayList filters, File imageFile, ResultCallback resultCallback) {
        if (!this.pendingKeys.contains(key)) {
            this.pendingKeys.add(key);
            ensureExecutor();
            Handler resultHandler = new ResponseHandler(this, key, resultCallback);
            try {
                // The key doubles as the query the task posts.
                this.executor.submit(new ListFetchTask(this, imageFile, key, filters, resultHandler));
            } catch (RejectedExecutionException e) {
                this.pendingKeys.remove(key);
            }
        }
    }

    public void uploadFile(String prefix, Platform request, String key, File imageFile, LocationInfo settings, ResultCallback resultCallback) {
        // pending entries for uploads are keyed by prefix plus key
        String itemId = new StringBuilder(String.valueOf(prefix)).append(key).toString();
        if (!this.pendingKeys.contains(itemId)) {
            this.pendingKeys.add(itemId);
            ensureExecutor();
            Handler statusHandler = new ShareResultHandler(this, itemId, resultCallback);
            try {
                // The task gets both the plain key, for publishing, and itemId, for releasing the
                // pending entry on failure.
                this.executor.submit(new UploadTask(this, imageFile, request, key, settings, itemId, statusHandler));
            } catch (RejectedExecutionException e) {
                this.pendingKeys.remove(itemId);
            }
        }
    }

    public void deleteItem(String key, Platform platform, ResultCallback statusCallback) {
        if (!this.pendingKeys.contains(key)) {
            this.pendingKeys.add(key);
            ensureExecutor();
            // The task is given this key too, so a failed removal can release it.
            Handler completeHandler = new CompleteHandler(this, key, statusCallback);
            try {
                this.executor.submit(new RemoveTask(this, platform, key, completeHandler));
            } catch (RejectedExecutionException e) {
                this.pendingKeys.remove(key);
            }
        }
    }

    /**
     * Submits a cache write without a key, so identical writes are never merged and no result
     * reaches any caller.
     */
    public void submitMap(HashMap params, String baseUrl) {
        ensureExecutor();
        Handler noopHandler = new NoOpHandler(this);
        try {
            this.executor.submit(new CacheWriteTask(this, params, baseUrl, noopHandler));
        } catch (RejectedExecutionException e) {
            // dropped silently when the pool is saturated
        }
    }
}
