/*
 * Tells the shared HttpClient whether to resend a request that failed with an IOException. It caps
 * attempts and lets only bodiless requests, or failures with no response, be retried.
 */
package com.garvario.net;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

class HttpRetryHandler implements HttpRequestRetryHandler {
    public HttpRetryHandler() {
    }

    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // The count includes the first attempt, so once the tenth try fails, it stops.
        if(executionCount >= 10)
            return false;
        // A missing response is retried even for POST, because this check comes before the body
        // check.
        if(exception instanceof NoHttpResponseException)
            return true;
        if(exception instanceof SSLHandshakeException)
            return false;
        // GET and DELETE carry no entity and are retried; POST is not. If no request is stored in
        // the context, instanceof is false, so the request is retried.
        HttpRequest request = (HttpRequest)context.getAttribute("http.request");
        boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
        return idempotent;
    }
}
