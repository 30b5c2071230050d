/*
 * The checked base exception for this package's network errors; both constructors set errorCode to
 * -1.
 */
package com.garvario.net;

public class NetException extends Exception {
    private int errorCode;

    public NetException(String message) {
        super(message);
        errorCode = -1;
    }

    public NetException(String message, Exception cause) {
        super(message, cause);
        errorCode = -1;
    }
}
