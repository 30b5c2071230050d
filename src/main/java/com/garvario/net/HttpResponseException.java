/*
 * A NetException subtype below HttpStatusException; both constructors pass the message and cause
 * straight up.
 */
package com.garvario.net;

public class HttpResponseException extends HttpStatusException {
    public HttpResponseException(String message, Exception cause) {
        super(message, cause);
    }

    public HttpResponseException(String message) {
        super(message);
    }

}
