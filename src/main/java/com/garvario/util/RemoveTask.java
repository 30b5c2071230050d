/*
 * Worker-thread task that calls fetchUserInfo for the platform, then always sends an empty message
 * to the reply handler, which frees the key and reports completion. If the call throws, the key is
 * first released through the handler's thread, before the message is queued, so the handler's own
 * removal later finds nothing.
 */
package com.garvario.util;

import android.os.Handler;
import android.os.Message;

import com.garvario.model.Platform;
import com.garvario.model.SocialManager;

class RemoveTask implements Runnable {
    final TaskManager owner;
    private final Platform platform;
    private final String key;
    private final Handler replyHandler;

    RemoveTask(TaskManager taskManager, Platform platform, String key, Handler handler) {
        this.owner = taskManager;
        this.platform = platform;
        this.key = key;
        this.replyHandler = handler;
    }

    public synchronized void run() {
        try {
            SocialManager.getInstance().fetchUserInfo(this.platform);
        } catch (Exception e) {
            this.owner.releaseKey(this.replyHandler, this.key);
        }
        Message message = Message.obtain();
        this.owner.lastMessage = message;
        this.replyHandler.sendMessage(message);
    }
}
