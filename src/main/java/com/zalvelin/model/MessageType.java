/*
 * Marks a message as a request or a response; Job sets REQUEST.
 */
package com.zalvelin.model;

public enum MessageType {
	REQUEST, RESPONSE
}
