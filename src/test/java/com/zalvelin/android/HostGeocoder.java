package com.zalvelin.android;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The host's geocoder in the tests. Robolectric's own shadow answers only the three-argument
 * lookup, so the app's blocking getFromLocationName(name, max) waited a minute for a service that
 * never answers; this one answers every name lookup at once from the places a test gives it.
 */
@Implements(Geocoder.class)
public class HostGeocoder {

	static final Map<String, List<Address>> places = new HashMap<>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected void getFromLocationName(String name, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
			double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
		List<Address> found = places.getOrDefault(name, new ArrayList<>());
		listener.onGeocode(found.subList(0, Math.min(maxResults, found.size())));
	}

	@Resetter
	public static void reset() {
		places.clear();
	}
}
