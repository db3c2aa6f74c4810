/*
 * A checked exception with an optional detail message and no added state.
 */
package com.zalvelin.model;

public class CDSException extends Exception {
	public CDSException() {
	}

	public CDSException(String detailMessage) {
		super(detailMessage);
	}
}
