/*
 * Shows each place returned by fetchAllStuffLocations as a pin on a map and recenters the camera
 * on the device as location fixes get more accurate. onCreate copies the database rows into the
 * places list and an id-keyed map before the map is ready, and onMapReady then draws a marker for
 * each of them. onResume clears the accuracy state and starts fused location updates, and onPause
 * stops them. Each fix goes to onLocationUpdated, where isNewAccuracy lets it move the camera only
 * when it reaches a better accuracy tier. The menu switches the map type or opens the augmented
 * view.
 */
package com.braranix.android.maps.stuff;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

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
import com.braranix.android.maps.stuff.augmented.MultiAugmentedActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPlacesMap extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

	private static final String TAG = "ViewPlacesMap";

	private GoogleMap mapView;

	private FusedLocationProviderClient fusedLocationClient;
	private LocationRequest locationRequest;
	private LocationCallback locationCallback;

	private static final int TOGGLE_ID = Menu.FIRST;
	private static final int AUG_ID = Menu.FIRST + 1;

	private StuffDbAdapter mDbHelper;

	LatLng currentPoint;
	public static int VERSION_ID;

	/**
	 * Highest index into MapData.ACCURACRY_LEVELS reached since the last onResume; because it
	 * starts at 0, a fix that only beats level 0 never counts as new.
	 */
	private int bestAccuracy = 0;
	/**
	 * Once set, isNewAccuracy returns false at once, so the camera stops following fixes until
	 * onResume clears it.
	 */
	private boolean optimumAccuracyReached;

	/**
	 * Holds the same Place objects as places, keyed by the row _id.
	 */
	Map<Long, Place> placeMapping;

	List<Place> places = new ArrayList<Place>();

	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		setContentView(R.layout.places_map);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
		mapFragment.getMapAsync(this);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.main_color_light)));
		}

		mDbHelper = new StuffDbAdapter(this);
		mDbHelper.open();

		try {
			VERSION_ID = Build.VERSION.SDK_INT;
		} catch (Exception e) {
			Log.e("TAG", "Unable to set device version id: " + e.toString());
		}

		fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// A fix every 3000 ms; the request is only sent in initializeLocationManager.
		locationRequest.setInterval(3000);

		Cursor cursor = mDbHelper.fetchAllStuffLocations();
		startManagingCursor(cursor);

		places = new ArrayList<Place>();
		placeMapping = new HashMap<Long, Place>();

		while (cursor.moveToNext()) {

			Place place = new Place();
			place.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			place.setDesc(cursor.getString(cursor.getColumnIndex("description")));
			place.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
			place.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));

			// Rows whose latitude magnitude is over 1000 are taken as microdegrees, and both
			// coordinates are divided by 1E6, e.g. 51500000 becomes 51.5; a degree latitude lies
			// within ±90, so it never matches.
			if (place.getLatitude() > 1000 || place.getLatitude() < -1000) { // old E6
				place.setLatitude(place.getLatitude() / 1E6);
				place.setLongitude(place.getLongitude() / 1E6);
			}

			place.setContentUri(cursor.getString(cursor.getColumnIndex("imageUri")));
			place.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
			places.add(place);
			placeMapping.put(cursor.getLong(cursor.getColumnIndex("_id")), place);

		}

		// All rows are already copied into places, which displayMap reads later, so the cursor can
		// go.
		stopManagingCursor(cursor);
		cursor.close();

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		menu.add(0, TOGGLE_ID, 0, R.string.menu_toggle);
		menu.add(0, AUG_ID, 1, R.string.viewAugmentedButton);
		return result;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case (TOGGLE_ID): {
				// Any type other than normal switches back to normal, so the item toggles between
				// two types.
				if (mapView.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
					mapView.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				} else {
					mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}

				return true;
			}
			case (AUG_ID): {

				// Both flags must be set, by static fields in MyPlaces and ViewPlacesList;
				// otherwise a dialog is shown instead.
				if (MyPlaces.hasRearCamera && ViewPlacesList.HAS_COMPASS) {
					Intent augActivity = new Intent(this, MultiAugmentedActivity.class);
					startActivity(augActivity);
				} else {
					StuffUtils.makeDialog(this, getString(R.string.no_ar_text));
				}

				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mapView = googleMap;
		mapView.getUiSettings().setZoomControlsEnabled(true);

		// The my-location layer is only enabled if coarse location is already granted; nothing
		// requests it here.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			mapView.setMyLocationEnabled(true);
		}

		mapView.setOnMarkerClickListener(this);
		displayMap();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the default marker handling, which shows the title bubble set in
		// displayMap.
		return false;
	}

	private void displayMap() {
		if (places != null) {
			for (Place place : places) {
				mapView.addMarker(new MarkerOptions()
						.position(new LatLng(place.getLatitude(), place.getLongitude()))
						.title(place.getDesc())  // this will show the bubble
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin2)));
			}
		}
	}

	private void initializeLocationManager() {
		if (fusedLocationClient == null) {
			finish();
			return;
		}

		try {
			// Both this listener and the update callback drop fixes until onMapReady sets mapView,
			// so early fixes neither move the camera nor raise bestAccuracy.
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
					if (locationResult == null) {
						return;
					}
					for (Location location : locationResult.getLocations()) {
						if (location != null && mapView != null) {
							onLocationUpdated(location);
						}
					}
				}
			};

			// Callbacks run on the main looper, so onLocationUpdated can touch the map directly.
			fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
		} catch (SecurityException e) {
			Log.e(TAG, "Cannot get last location: " + e.toString());
		}
	}

	private void onLocationUpdated(Location location) {
		currentPoint = new LatLng(location.getLatitude(), location.getLongitude());

		// The zoom depends on how far the places reach from the current point in latitude and
		// longitude, as computed by MapData.
		if (isNewAccuracy(location.getAccuracy())) {
			double maxLatitudeFromCenter = MapData.getMaxLatitudeFromCenter(currentPoint.latitude, places);
			double maxLongitudeFromCenter = MapData.getMaxLongitudeFromCenter(currentPoint.longitude, places);
			int zoom = MapData.getOptimumZoomLevelByInt(maxLatitudeFromCenter, maxLongitudeFromCenter);
			mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPoint, zoom));
		}
	}

	public void onPause() {
		super.onPause();

		if (fusedLocationClient != null && locationCallback != null) {
			// onResume builds a new callback and request each time, so skipping this would leave
			// the old updates running.
			fusedLocationClient.removeLocationUpdates(locationCallback);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}

	private boolean isNewAccuracy(float accuracy) {

		if (optimumAccuracyReached) {
			return false;
		}

		int bestIndex = 0;
		int counter = 0;

		// counter counts the levels this accuracy beats, and bestIndex ends as the highest index
		// beaten; e.g. beating indexes 0–2 of four levels gives bestIndex 2 and counter 3.
		for (int i = 0; i < MapData.ACCURACRY_LEVELS.length; i++) {
			if (accuracy < MapData.ACCURACRY_LEVELS[i]) {
				counter++;
				bestIndex = i;
			}
		}

		if (bestIndex > bestAccuracy) {
			bestAccuracy = bestIndex;

			// Optimum only when the accuracy beats every level.
			if (counter == MapData.ACCURACRY_LEVELS.length) {
				optimumAccuracyReached = true;
			}

			return true;
		} else {
			return false;
		}
	}

	protected void onResume() {
		super.onResume();

		// Reset so the first good fix after returning moves the camera again.
		optimumAccuracyReached = false;
		bestAccuracy = 0;

		initializeLocationManager();

		if (mapView != null) {
			mapView.getUiSettings().setZoomControlsEnabled(true);
		}
	}
}
