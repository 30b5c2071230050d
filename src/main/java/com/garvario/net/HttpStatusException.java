/*
 * A NetException subtype; both constructors just pass the message and optional cause to
 * NetException.
 */
package com.garvario.net;

public class HttpStatusException extends NetException {
    public HttpStatusException(String message, Exception cause) {
        super(message, cause);
    }

    public HttpStatusException(String message) {
        super(message);
    }
}
