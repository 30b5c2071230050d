package com.garvario.util;

import android.os.Handler;
import android.os.Message;

class ImageLoadTask implements Runnable
{

    final ImageLoader owner;

    private final String key;

    private final int cacheType;

    private final Handler handler;

    ImageLoadTask(ImageLoader imageLoader, String urlStr, int typeOfCache,
            Handler handlerRef)
    {

        owner = imageLoader;

        key = urlStr;

        cacheType = typeOfCache;

        handler = handlerRef;
    }

    /**
     * synchronized locks only this task instance, not the shared owner. The bitmap is fetched on
     * the running thread and delivered to handler as the message's obj.
     */
    @Override
    public synchronized void run()
    {
        owner.emptyBitmap = owner.fetchBitmap(key, cacheType);

        owner.message = Message.obtain();

        owner.message.obj = owner.emptyBitmap;

        handler.sendMessage(owner.message);
    }
}
