// Stand-in for Google Play services maps, which needs the Google Play services app on the
// device; no machine here has it. Only the members this app calls.
package com.google.android.gms.maps.model;

/** The image of a marker, as a drawable resource id. */
public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
