/*
 * Holds a latitude and longitude pair in degrees-style doubles, both 0 unless given.
 */
package com.zalvelin.model;

import java.io.Serializable;

/**
 * VO to represent geo coordinates that constitute an address
 */
public class GeoPoint implements Serializable {
	private double	latitude	= 0;
	private double	longitude	= 0;

	public GeoPoint() {
		super();
	}

	public GeoPoint(double latitude, double longitude) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public GeoPoint(String latitude, String longitude) {
		super();
		// An empty string keeps the 0 default. A non-numeric string throws NumberFormatException,
		// and a null string throws NullPointerException at equals.
		if (!latitude.equals("")) {
			this.latitude = Double.parseDouble(latitude);
		}
		if (!longitude.equals("")) {
			this.longitude = Double.parseDouble(longitude);
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public String toString() {
		// Joins the two values with one space, for example "51.5 -0.12".
		return (getLatitude() + " " + getLongitude());
	}
}
