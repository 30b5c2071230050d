/*
 * Reply handler for text fetches. On the handler's thread it frees the URL key in
 * TaskManager.pendingKeys so the URL can be fetched again, then passes a non-null response to the
 * callback as text. A null response reaches no callback.
 */
package com.garvario.util;

import android.os.Handler;
import android.os.Message;

class TextResultHandler extends Handler {
    final TaskManager owner;
    private final String key;
    private final TaskManager.ResultCallback callback;

    TextResultHandler(TaskManager taskManager, String key, TaskManager.ResultCallback resultCallback) {
        this.owner = taskManager;
        this.key = key;
        this.callback = resultCallback;
    }

    public synchronized void handleMessage(Message message) {
        this.owner.pendingKeys.remove(this.key);
        if (message.obj != null) {
            this.callback.onResult(this.key, message.obj.toString());
        }
    }
}
