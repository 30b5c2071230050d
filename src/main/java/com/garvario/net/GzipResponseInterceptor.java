package com.garvario.net;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Unzips gzip replies: a body sent with Content-Encoding gzip is wrapped in a GzipEntity, once
 * even when the shared client got the interceptor from more than one HttpManager.
 */
class GzipResponseInterceptor implements HttpResponseInterceptor {

    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        Header encoding = entity == null ? null : entity.getContentEncoding();
        if(encoding != null && encoding.getValue().toLowerCase().contains("gzip") && !(entity instanceof HttpManager.GzipEntity))
            response.setEntity(new HttpManager.GzipEntity(entity));
    }
}
