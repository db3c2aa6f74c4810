/*
 * Read-only row of zone figures, kept exactly as the text it was built from.
 */
package com.zalvelin.model;

/**
 * One zone of the cab office's area: how many drivers wait there and how many jobs are open.
 */
public class ZoneEntry {
	private String	zoneName;
	private String	description;
	/**
	 * The counts stay strings, so nothing here checks that they are numeric.
	 */
	private String	noOfDrivers;
	private String	noOfJobs;

	public ZoneEntry(String zoneName, String description, String noOfDrivers, String noOfJobs) {
		this.zoneName = zoneName;
		this.description = description;
		this.noOfDrivers = noOfDrivers;
		this.noOfJobs = noOfJobs;
	}

	public String getZoneName() {
		return zoneName;
	}

	public String getNoOfDrivers() {
		return noOfDrivers;
	}

	public String getNoOfJobs() {
		return noOfJobs;
	}
}
