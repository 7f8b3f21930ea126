// Stand-in for Google Play services maps, which needs the Google Play services app on the
// device; no machine here has it. Only the members this app calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
