/*
 * Reply handler that ignores every message; it serves the cache writes submitted by
 * TaskManager.submitMap.
 */
package com.garvario.util;

import android.os.Handler;
import android.os.Message;

class NoOpHandler extends Handler {
    final TaskManager owner;

    NoOpHandler(TaskManager taskManager) {
        this.owner = taskManager;
    }

    public synchronized void handleMessage(Message message) {
    }
}
