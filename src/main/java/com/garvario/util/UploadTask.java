package com.garvario.util;

import android.os.Handler;
import android.os.Message;

import com.garvario.model.LocationInfo;
import com.garvario.model.Platform;
import com.garvario.model.SocialManager;

import java.io.File;

/**
 * Publishes a status, with an image when file is non-null. It then always posts an empty message,
 * so the reply handler runs after success and failure alike.
 */
class UploadTask implements Runnable {
    final TaskManager owner;
    private final File file;
    private final Platform request;
    private final String key;
    private final LocationInfo settings;
    private final String cacheKey;
    private final Handler replyHandler;

    UploadTask(TaskManager taskManager, File file, Platform shareRequest, String key, LocationInfo appSettings, String cacheKey, Handler handler) {
        this.owner = taskManager;
        this.file = file;
        this.request = shareRequest;
        this.key = key;
        this.settings = appSettings;
        this.cacheKey = cacheKey;
        this.replyHandler = handler;
    }

    public synchronized void run() {
        Exception failure = null;
        try {
            if (this.file == null) {
                SocialManager.getInstance().publishStatus(request, key, this.settings);
            } else {
                SocialManager.getInstance().publishWithImage(request, key, this.file, this.settings);
            }
        } catch (Exception e) {
            // The key is also removed here, on the reply handler's thread. The reply handler removes
            // it again, and List.remove of an absent key just returns false.
            this.owner.releaseKey(this.replyHandler, this.cacheKey);
            failure = e;
        }
        // The message carries the failure, or no obj after success.
        Message message = Message.obtain();
        message.obj = failure;
        this.owner.lastMessage = message;
        this.replyHandler.sendMessage(message);
    }
}
