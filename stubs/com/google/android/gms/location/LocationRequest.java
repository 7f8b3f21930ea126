// Stand-in for Google Play services location, which needs the Google Play services app on the
// device; no machine here has it. Only the members this app calls.
package com.google.android.gms.location;

/** Keeps the priority and the interval (ms) asked for. */
public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private int priority;
	private long interval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public int getPriority() {
		return priority;
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public long getInterval() {
		return interval;
	}
}
