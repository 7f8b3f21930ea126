// Stand-in for Google Play services location, which needs the Google Play services app on the
// device; no machine here has it. Only the members this app calls.
package com.google.android.gms.location;

public abstract class LocationCallback {

	public void onLocationResult(LocationResult result) {
	}
}
