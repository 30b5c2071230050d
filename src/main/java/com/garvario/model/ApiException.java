/*
 * Checked exception whose four constructors pass an optional message and cause straight to
 * Exception.
 */
package com.garvario.model;

public class ApiException extends Exception {

	public ApiException() {
	}
	
	public ApiException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ApiException(String detailMessage) {
		super(detailMessage);
	}

	public ApiException(Throwable throwable) {
		super(throwable);
	}

}
