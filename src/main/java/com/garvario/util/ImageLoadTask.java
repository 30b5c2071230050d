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
     * The bitmap is fetched on the running thread and delivered to handler as the obj of a
     * message of this task's own.
     */
    @Override
    public synchronized void run()
    {
        Message message = Message.obtain();

        message.obj = owner.fetchBitmap(key, cacheType);

        handler.sendMessage(message);
    }
}
