/*
 * A checked exception with an optional detail message and no added state.
 */
package com.zalvelin.model.error;

public class ServiceException extends Exception {
	public ServiceException() {
	}

	public ServiceException(String detailMessage) {
		super(detailMessage);
	}
}
