/*
 * Worker-thread task that runs one request through the data store with the query and URL, and
 * sends the response to a reply handler. On a network or API failure it posts FailureNotice to
 * that handler instead. FailureNotice frees the URL, ends the listener's wait and shows a
 * network-error toast. Both paths do their UI work on the handler's thread rather than on the
 * worker.
 */
package com.garvario.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garvario.model.ApiException;
import com.garvario.net.NetException;
import com.tools.garvario.R;

class LoginTask implements Runnable {
    final RequestExecutor owner;
    private final String query;
    private final Handler replyHandler;
    private final String url;
    private final RequestExecutor.RequestListener callback;

    LoginTask(RequestExecutor requestExecutor, String query, String url, Handler handler, RequestExecutor.RequestListener requestListener) {
        this.owner = requestExecutor;
        this.query = query;
        this.url = url;
        this.replyHandler = handler;
        this.callback = requestListener;
    }

    public synchronized void run() {
        try {
            // Unlike FetchTask, this passes true for the third flag rather than the app's
            // forceRefresh value, and it does not clear that flag.
            String response = GarvarioApp.dataStore.appendToList(this.query, this.url, true, true);
            Message message = Message.obtain();
            message.obj = response;
            // No lastMessage is recorded here; the owner is a RequestExecutor, not a TaskManager.
            this.replyHandler.sendMessage(message);
        } catch (NetException e) {
            // FailureNotice removes the url from activeUrls, on the reply handler's thread, so the
            // same request can be issued again; onFinished then ends the listener's wait.
            this.replyHandler.post(new FailureNotice());
        } catch (ApiException e) {
            this.replyHandler.post(new FailureNotice());
        }
    }

    /**
     * An inner class, so it can read the enclosing task's owner, url and callback. It uses url,
     * not query, as the activeUrls key.
     */
    private class FailureNotice implements Runnable {
        public void run() {
            owner.activeUrls.remove(url);
            callback.onFinished();
            Toast.makeText(GarvarioApp.instance.getApplicationContext(), R.string.login_status_network_or_connection_error, Toast.LENGTH_LONG).show();
        }
    }
}
