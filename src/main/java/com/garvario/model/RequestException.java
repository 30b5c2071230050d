/*
 * Checked exception with the four usual Exception constructors, each handing its message and cause
 * to the superclass.
 */
package com.garvario.model;

public class RequestException extends Exception {

	public RequestException() {
	}
	
	public RequestException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public RequestException(String detailMessage) {
		super(detailMessage);
	}

	public RequestException(Throwable throwable) {
		super(throwable);
	}

}
