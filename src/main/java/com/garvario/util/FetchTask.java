/*
 * Worker-thread task that fetches text for a query through the data store and sends it to a reply
 * handler, which frees the key and delivers the result. The app-wide forceRefresh flag is passed
 * to this fetch and then cleared on the success path and both failure paths, so one forced refresh
 * applies to one fetch.
 */
package com.garvario.util;

import android.os.Handler;
import android.os.Message;

import com.garvario.model.ApiException;
import com.garvario.net.NetException;

class FetchTask implements Runnable {
    final TaskManager owner;
    private final String query;
    private final Handler replyHandler;

    FetchTask(TaskManager taskManager, String query, Handler handler) {
        this.owner = taskManager;
        this.query = query;
        this.replyHandler = handler;
    }

    public synchronized void run() {
        try {
            String response = GarvarioApp.dataStore.appendToList("", this.query, GarvarioApp.instance.forceRefresh, true);
            GarvarioApp.instance.forceRefresh = false;
            Message message = Message.obtain();
            message.obj = response;
            // lastMessage is shared by all tasks of the owner, so it ends up holding whichever
            // message was sent most recently.
            this.owner.lastMessage = message;
            // The handler runs the callback on its own Looper thread, never on this worker thread.
            this.replyHandler.sendMessage(message);
        } catch (NetException e) {
            // A failed fetch releases its key and the flag, so the URL can be fetched again.
            GarvarioApp.instance.forceRefresh = false;
            this.owner.releaseKey(this.replyHandler, this.query);
        } catch (ApiException e) {
            // Unlike the network failure above, an API failure also prints its stack trace.
            e.printStackTrace();
            GarvarioApp.instance.forceRefresh = false;
            this.owner.releaseKey(this.replyHandler, this.query);
        }
    }
}
