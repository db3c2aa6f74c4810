package com.zalvelin.model;

import java.io.Serializable;

public class Contact implements Serializable {
	private String message;
	private String sender;
	private String timestamp;

	/**
	 * The timestamp is stored but has no getter and is left out of toString.
	 */
	public Contact(String message, String sender, String timestamp) {
		super();
		this.message = message;
		this.sender = sender;
		this.timestamp = timestamp;
	}

	public String getMessage() {
		return message;
	}

	public String getSender() {
		return sender;
	}

	@Override
	public String toString() {
		return (getSender() + ": " + getMessage());
	}
}
