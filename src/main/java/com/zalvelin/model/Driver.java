/*
 * Serializable value that holds one driver's identity as the server sends it. XmlParser builds it
 * from a driver element, and LocationXml writes it back.
 */
package com.zalvelin.model;

import java.io.Serializable;

/**
 * VO to represent a driver: the phone (cell id) it is reached on, its cab office and its tag.
 * Travels inside Job and JobState through Intents.
 */
public class Driver implements Serializable {
	private String	cellId;
	private String	companyCode;
	private String	driverTag;
	private String	name;

	public Driver(String cellId, String companyCode, String driverTag, String name) {
		this.cellId = cellId;
		this.companyCode = companyCode;
		this.driverTag = driverTag;
		this.name = name;
	}

	/**
	 * Only the cell id is set. The other getters then return null, and LocationXml leaves those
	 * attributes out.
	 */
	public Driver(String cellId) {
		this(cellId, null, null, null);
	}

	public String getCellId() {
		return cellId;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public String getDriverTag() {
		return driverTag;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// Null fields print as "null"; for example, new Driver("c1") gives "null null c1".
		return getDriverTag() + " " + getName() + " " + getCellId();
	}
}
