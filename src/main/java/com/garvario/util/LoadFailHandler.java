/*
 * Delivers a request result on the handler's thread. It first removes the key from
 * RequestExecutor.activeUrls so the request can be issued again. A non-null message object then
 * goes to onResult as text; a null object calls onFinished and shows a long load-failure toast.
 */
package com.garvario.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class LoadFailHandler extends Handler {
    final RequestExecutor owner;
    private final String key;
    private final RequestExecutor.RequestListener callback;

    LoadFailHandler(RequestExecutor requestExecutor, String key, RequestExecutor.RequestListener requestListener) {
        this.owner = requestExecutor;
        this.key = key;
        this.callback = requestListener;
    }

    public void handleMessage(Message message) {
        this.owner.activeUrls.remove(this.key);
        if (message.obj != null) {
            this.callback.onResult(this.key, message.obj.toString());
        } else {
            this.callback.onFinished();
            Toast.makeText(GarvarioApp.instance.getApplicationContext(), "加载失败", Toast.LENGTH_LONG).show();
        }
    }
}
