// Stand-in for Google Play services maps, which needs the Google Play services app on the
// device; no machine here has it. Only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what it is told (markers, camera, map type) so that a run can read it back. It draws
 * nothing, so the location dot and the settings have no effect. It has no gestures: a pan is a
 * moveCamera, which tells the camera move listener as a real map does, and no marker is tapped.
 */
public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private int mapType = MAP_TYPE_NORMAL;
	private OnCameraMoveListener onCameraMoveListener;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/** The markers added so far, in order (the stand-in's own read-back). */
	public List<Marker> getMarkers() {
		return markers;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
		if (onCameraMoveListener != null) {
			onCameraMoveListener.onCameraMove();
		}
	}

	/** No animation here: the camera is where it ends at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnCameraMoveListener(OnCameraMoveListener listener) {
		onCameraMoveListener = listener;
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraMoveListener {
		void onCameraMove();
	}
}
