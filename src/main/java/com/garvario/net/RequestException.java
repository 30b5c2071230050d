/*
 * A NetException subtype that ResponseBody throws when reading the response entity fails.
 */
package com.garvario.net;

public class RequestException extends NetException {
    public RequestException(String message, Exception cause) {
        super(message, cause);
    }

    public RequestException(String message) {
        super(message);
    }
}
