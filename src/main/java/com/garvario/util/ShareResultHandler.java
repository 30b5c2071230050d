package com.garvario.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Main-thread reply for uploadFile.
 */
class ShareResultHandler extends Handler {
    final TaskManager owner;
    private final String key;
    private final TaskManager.ResultCallback callback;

    ShareResultHandler(TaskManager taskManager, String key, TaskManager.ResultCallback resultCallback) {
        this.owner = taskManager;
        this.key = key;
        this.callback = resultCallback;
    }

    /**
     * The key is released first. A null callback means the user gets a toast instead: success when
     * the message carries no failure.
     */
    public synchronized void handleMessage(Message message) {
        this.owner.pendingKeys.remove(this.key);
        if (this.callback != null) {
            this.callback.onResult("", "");
        } else {
            Toast.makeText(GarvarioApp.instance.getApplicationContext(), message.obj == null ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
        }
    }
}
