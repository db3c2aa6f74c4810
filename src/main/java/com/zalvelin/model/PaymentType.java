package com.zalvelin.model;

/**
 * Type of Payment by Customer
 */
public enum PaymentType {
	/**
	 * Held in serializable Job; constants serialize by name, so renaming one breaks stored
	 * objects.
	 */
	ACCOUNT, CASH
}
