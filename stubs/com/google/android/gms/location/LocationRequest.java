// Stand-in for Google Play services location, which needs the Google Play services app on the
// device; no machine here has it. Only the members this app calls.
package com.google.android.gms.location;

/** Keeps the interval (ms) asked for. The fixes always come from GPS, so the priority is not kept. */
public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long interval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		return this;
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public long getInterval() {
		return interval;
	}
}
