/*
 * Holds a street address as number, postcode and street, each starting as an empty string. It is
 * built either from the three parts or by parsing one colon-separated string.
 */
package com.zalvelin.model;

import java.io.Serializable;

public class Address implements Serializable {
	private String	number		= "";
	private String	postcode	= "";
	private String	street		= "";

	public Address(String address) {
		parse(address);
	}

	public Address(String number, String street, String postcode) {
		super();
		this.number = number;
		this.postcode = postcode;
		this.street = street;
	}

	public String getNumber() {
		return number;
	}

	public String getStreet() {
		return street;
	}

	public String getPostcode() {
		return postcode;
	}

	@Override
	public String toString() {
		// Puts the parts in the order number, postcode, street.
		return (getNumber() + " " + getPostcode() + ", " + getStreet());
	}

	public void parse(String address) {
		if (address == null || address.equals("")) return;
		// For example, "12 : AB1 2CD : High St" gives number "12", postcode "AB1 2CD" and street
		// "High St". Any other part count leaves the fields unchanged, and split drops trailing
		// empty pieces, so "12:AB1:" is ignored.
		String data[] = address.split(":");
		if (data != null && data.length == 3) {
			number = data[0].trim();
			postcode = data[1].trim();
			street = data[2].trim();
		}
	}
}
