package com.zalvelin.model;

import java.io.Serializable;

public class Contact implements Serializable {
	private String phone;
	private String name;
	private String email;

	/**
	 * Email is stored but has no getter and is left out of toString.
	 */
	public Contact(String phone, String name, String email) {
		super();
		this.phone = phone;
		this.name = name;
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return (getName() + ": " + getPhone());
	}
}
