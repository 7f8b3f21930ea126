/*
 * Location fixes and map moves both end in placeMarker, which creates the single marker once and
 * then moves it. onCreate reads the mode from the intent and builds the location request. onResume
 * starts the requests through initializeLocationManager and onPause stops them. Map, marker and
 * mode are shared fields: fixes are dropped until onMapReady has set the map. The done button
 * reads the marker's position, so nothing can be returned before the first placement.
 */
package com.braranix.android.maps.stuff;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Map screen that picks the position of a new place: the current fix, or with the MANUAL extra
 * the centre of the map, which the "Here" marker follows while the user moves the map. The
 * button returns the marker's position as the "latitude" and "longitude" extras.
 */
public class NewLocationViewer extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnCameraMoveListener {

	private static final String TAG = "NewLocationViewer";

	/**
	 * Zoom level used whenever a fix recentres the camera.
	 */
	private static final float ZOOM = 17;

	private GoogleMap mapView;
	/**
	 * Null until the first placement; the done button and the manual-mode gate in
	 * onLocationUpdated both test it to learn whether a position exists yet.
	 */
	private Marker hereMarker;
	/**
	 * Set once in onCreate; decides whether fixes keep moving the marker or only seed it, and
	 * whether camera moves are listened to.
	 */
	private boolean manual;

	private FusedLocationProviderClient fusedLocationClient;
	private LocationRequest locationRequest;
	/**
	 * Kept in a field so onPause can unregister the same callback that the latest onResume
	 * registered.
	 */
	private LocationCallback locationCallback;

	TextView gpsInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_location_viewer);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
		// The map arrives later in onMapReady; until then mapView is null and every fix is skipped
		// by the null checks in the location callbacks.
		mapFragment.getMapAsync(this);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.main_color_light)));
		}

		// Extras are the string "true"; only the keys matter.
		Bundle extras = getIntent().getExtras();
		// Only the key is tested, so any value turns manual mode on.
		manual = extras != null && extras.containsKey(ViewPlacesList.MANUAL);
		if (extras != null && extras.containsKey(ViewPlacesList.NO_NETWORK)) {
			// The alert is only shown; setup continues, so the fix and the done button still work
			// without a network.
			StuffUtils.displayNetworkAlert(this);
		}

		fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Asks for high-accuracy fixes about every 5000 ms; the request is only sent in onResume.
		locationRequest.setInterval(5000);

		gpsInfo = (TextView) findViewById(R.id.gpsInfo);

		Button doneButton = (Button) findViewById(R.id.doneButton);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Before a fix or before the map is ready there is no marker, so the screen stays
				// open with a toast and sets no result.
				if (hereMarker == null) {
					Toast.makeText(NewLocationViewer.this, "Waiting for a location fix", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent result = new Intent();
				// Both coordinates go back as double extras in degrees, taken from the marker,
				// which in manual mode is the map centre and not the fix.
				result.putExtra("latitude", hereMarker.getPosition().latitude);
				result.putExtra("longitude", hereMarker.getPosition().longitude);
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mapView = googleMap;
		if (manual) {
			// Registered only in manual mode, so in the other mode panning the map never moves the
			// marker.
			mapView.setOnCameraMoveListener(this);
		}
	}

	/**
	 * In manual mode the marker stays at the centre of the map.
	 */
	@Override
	public void onCameraMove() {
		placeMarker(mapView.getCameraPosition().target);
	}

	/**
	 * Adds the marker on the first call and moves it afterwards, so there is never more than one
	 * marker.
	 */
	private void placeMarker(LatLng point) {
		if (hereMarker == null) {
			hereMarker = mapView.addMarker(new MarkerOptions()
					.position(point)
					.title("Here")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin2)));
		} else {
			hereMarker.setPosition(point);
		}
	}

	/**
	 * Called from every onResume: the last known fix gives a quick first position, then periodic
	 * updates follow. Each call builds a new callback and overwrites the field.
	 */
	private void initializeLocationManager() {
		try {
			// The last known location can be null, for example when no fix has been made yet,
			// hence the check below.
			fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
				@Override
				public void onSuccess(Location location) {
					if (location != null && mapView != null) {
						onLocationUpdated(location);
					}
				}
			});

			locationCallback = new LocationCallback() {
				@Override
				public void onLocationResult(LocationResult locationResult) {
					for (Location location : locationResult.getLocations()) {
						if (location != null && mapView != null) {
							onLocationUpdated(location);
						}
					}
				}
			};

			// Callbacks run on the main looper because they change views and the map.
			fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
		} catch (SecurityException e) {
			Log.e(TAG, "Cannot get last location: " + e.toString());
		}
	}

	/**
	 * Each fix moves the marker and the map to it; in manual mode only the first does, and from
	 * then on the user places the marker by moving the map.
	 */
	private void onLocationUpdated(Location location) {
		// The signal text is refreshed for every fix, even when manual mode leaves the marker
		// alone.
		gpsInfo.setText("GPS Signal: " + getAccuracyText(location.getAccuracy()));

		// In manual mode only the first fix passes, because after it the marker exists; later
		// fixes leave the camera where the user put it.
		if (!manual || hereMarker == null) {
			LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
			mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(point, ZOOM));
			placeMarker(point);
		}
	}

	private String getAccuracyText(float accuracy) {
		int level = 0;

		// After the loop, level is the highest index whose threshold is above the accuracy, or 0
		// when none is; a fix with accuracy 15 shows "Best (< 20m)" in the tests.
		for (int i = 0; i < MapData.ACCURACRY_LEVELS.length; i++) {
			if (accuracy < MapData.ACCURACRY_LEVELS[i]) {
				level = i;
			}
		}

		return MapData.ACCURACY_TEXTS[level];
	}

	@Override
	protected void onResume() {
		super.onResume();
		initializeLocationManager();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The null check covers a pause before any resume has created a callback.
		if (locationCallback != null) {
			fusedLocationClient.removeLocationUpdates(locationCallback);
		}
	}
}
