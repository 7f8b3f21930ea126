// Stand-in for Google Play services location, which needs the Google Play services app on the
// device; no machine here has it. Only the members this app calls.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

	private LocationServices() {
	}

	public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
		return new FusedLocationProviderClient(activity);
	}
}
