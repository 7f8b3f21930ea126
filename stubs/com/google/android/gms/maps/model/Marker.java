// Stand-in for Google Play services maps, which needs the Google Play services app on the
// device; no machine here has it. Only the members this app calls.
package com.google.android.gms.maps.model;

/** A marker on the map, made by GoogleMap.addMarker. */
public final class Marker {

	private LatLng position;
	private final String title;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng latLng) {
		position = latLng;
	}

	public String getTitle() {
		return title;
	}
}
