/*
 * Receives the completion message of a delete task. It frees the key in TaskManager.pendingKeys so
 * the same key can be submitted again, then calls the callback with two empty strings whatever the
 * message holds.
 */
package com.garvario.util;

import android.os.Handler;
import android.os.Message;

class CompleteHandler extends Handler {
    final TaskManager owner;
    private final String key;
    private final TaskManager.ResultCallback callback;

    CompleteHandler(TaskManager taskManager, String key, TaskManager.ResultCallback resultCallback) {
        this.owner = taskManager;
        this.key = key;
        this.callback = resultCallback;
    }

    public synchronized void handleMessage(Message message) {
        this.owner.pendingKeys.remove(this.key);
        this.callback.onResult("", "");
    }
}
