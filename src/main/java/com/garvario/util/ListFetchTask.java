/*
 * Worker-thread task that posts a query with filter parameters over HTTP and hands the response
 * body to a reply handler, which frees the key and delivers it. A null file selects a form post;
 * otherwise the file goes out in a multipart post. On a network or API failure no message is sent;
 * the key is released through the reply handler's thread instead.
 */
package com.garvario.util;

import android.os.Handler;
import android.os.Message;

import com.garvario.model.ApiException;
import com.garvario.net.HttpManager;
import com.garvario.net.NetException;

import java.io.File;
import java.util.ArrayList;

class ListFetchTask implements Runnable {
    final TaskManager owner;
    private final File file;
    private final String query;
    private final ArrayList filters;
    private final Handler replyHandler;

    ListFetchTask(TaskManager taskManager, File file, String query, ArrayList filters, Handler handler) {
        this.owner = taskManager;
        this.file = file;
        this.query = query;
        this.filters = filters;
        this.replyHandler = handler;
    }

    public synchronized void run() {
        try {
            // Only the file decides the request type; the filters go with both kinds.
            String response = this.file == null ? HttpManager.getInstance().postForm(this.query, this.filters, true, null).getBody() : HttpManager.getInstance().postMultipart(this.query, this.filters, this.file, false, null).getBody();
            Message message = Message.obtain();
            message.obj = response;
            this.owner.lastMessage = message;
            // Delivery happens on the handler's Looper thread, where pendingKeys is also changed.
            this.replyHandler.sendMessage(message);
        } catch (NetException e) {
            // A failed post releases its key, so it can be sent again.
            this.owner.releaseKey(this.replyHandler, this.query);
        } catch (ApiException e) {
            e.printStackTrace();
            this.owner.releaseKey(this.replyHandler, this.query);
        }
    }
}
