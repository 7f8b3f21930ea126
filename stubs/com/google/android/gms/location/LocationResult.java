// Stand-in for Google Play services location, which needs the Google Play services app on the
// device; no machine here has it. Only the members this app calls.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {

	private final List<Location> locations;

	private LocationResult(List<Location> locations) {
		this.locations = locations;
	}

	public static LocationResult create(List<Location> locations) {
		return new LocationResult(locations);
	}

	public List<Location> getLocations() {
		return locations;
	}
}
