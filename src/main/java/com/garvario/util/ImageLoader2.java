/*
 * Loads bitmaps off the UI thread and reports each one to the listeners that asked for it.
 * loadBitmap records the listener under its URL in a CallbackRegistry, makes sure one background
 * FetchThread is running, queues the URL and returns a loading placeholder at once. The fetch
 * thread takes URLs from a bounded queue, reads each bitmap through DiskImageCache and posts it,
 * keyed by URL, to a Handler as a message. CallbackRegistry can then tell all listeners waiting on
 * a URL once and forget them.
 */
package com.garvario.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garvario.model.ApiException;
import com.garvario.net.NetException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ImageLoader2 {
    private DiskImageCache imageCache = new DiskImageCache(
            GarvarioApp.instance.getApplicationContext());
    /**
     * Holds at most 10 URLs; when it is full, put() in enqueue blocks the calling thread until the
     * fetch thread takes one.
     */
    private BlockingQueue pendingUrls = new ArrayBlockingQueue(10);

    CallbackRegistry callbacks = new CallbackRegistry();

    private FetchThread fetchThread = new FetchThread();

    Handler handler = new ImageResultHandler(this);

    /**
     * 返回占位图; 异步获取完成后将产生listener回调
     */
    public Bitmap loadBitmap(String url, BitmapLoadListener listener) {
        Bitmap placeHolderBitmap = ImageResources.loadingBitmap;

        callbacks.addCallback(url, listener);

        // The listener is registered before the URL is queued, so a result delivered for this URL
        // already finds the listener in the registry.
        ensureFetching(url);

        return placeHolderBitmap;
    }

    private void ensureFetching(String url) {
        Thread.State threadState = fetchThread.getState();
        // NEW means the thread was never started, and TERMINATED means its run loop ended through
        // an interrupt, an ApiException or an idle timeout; a thread still running is left alone.
        if (Thread.State.NEW == threadState) {
            fetchThread.start();
        } else if (Thread.State.TERMINATED == threadState) {
            // A thread can only be started once, re-create the thread
            fetchThread = new FetchThread();
            fetchThread.start();
        }

        if (url != null) {
            enqueue(url);
        }
    }

    private void enqueue(String url) {
        // Skips URLs already waiting, so two listeners for one URL cause a single fetch, and both
        // are still notified because each was added to the registry; a URL the fetch thread has
        // already taken is no longer queued and will be queued again.
        if (!pendingUrls.contains(url)) {
            try {
                pendingUrls.put(url);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
    }

    private class FetchThread extends Thread {
        private volatile boolean stopRequested = false;
        private boolean blocking = true;

        @Override
        public void run() {
            try {
                while (!stopRequested) {
                    // wait for a new url
                    String url;
                    // take() waits indefinitely; in non-blocking mode poll() gives up after 180
                    // seconds and returns null, which ends the loop and lets the thread terminate.
                    if (blocking) {
                        url = (String) pendingUrls.take();
                    } else {
                        url = (String) pendingUrls.poll(180,
                                TimeUnit.SECONDS);
                        if (url == null) {
                            break;
                        }
                    }

                    Bitmap bitmap;
                    try {
                        bitmap = imageCache
                                .getBitmap(url);
                    } catch (NetException e) {
                        e.printStackTrace();
                        // A network failure still delivers a result, the loading placeholder, so
                        // waiting listeners are not left without a callback.
                        bitmap = ImageResources.loadingBitmap;
                    }

                    // deliver the result
                    Message m = handler.obtainMessage(1);
                    // The message, with what = 1, carries the URL and the bitmap in its data
                    // bundle under these keys for the receiving handler.
                    Bundle data = m.getData();
                    data.putString("extra_image_url", url);
                    data.putParcelable("extra_bitmap", bitmap);
                    handler.sendMessage(m);
                }
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                // interrupted while waiting, stop fetching
            } finally {
                // Marks the thread stopped however run() ends; ensureFetching then sees TERMINATED
                // and starts a new thread on the next load.
                stopRequested = true;
            }
        }
    }

    public static class CallbackRegistry {
        // url -> {callback, callback2,...}
        private ConcurrentHashMap callbackMap = new ConcurrentHashMap();

        public void addCallback(String url, BitmapLoadListener callback) {
            if (!callbackMap.containsKey(url)) {
                callbackMap.put(url, new ArrayList());
            }

            List callbacks = (List) callbackMap.get(url);
            callbacks.add(callback);
        }

        /**
         * Calls every non-null listener registered for the URL in insertion order, then removes
         * the entry, so a later load of the same URL starts with no listeners; a URL with no entry
         * is ignored.
         */
        public void notifyCallbacks(String imgUrl, Bitmap bitmap) {
            List callbacks = (List) callbackMap.get(imgUrl);
            if (callbacks != null) {
                Iterator iter = callbacks.iterator();
                while (iter.hasNext()) {
                    BitmapLoadListener listener = (BitmapLoadListener) iter
                            .next();
                    if (listener != null) {
                        listener.onBitmapLoaded(imgUrl, bitmap);
                    }
                }

                callbacks.clear();
                callbackMap.remove(imgUrl);
            }
        }
    }

    public interface BitmapLoadListener {

        public abstract void onBitmapLoaded(String url, Bitmap bitmap);
    }
}
