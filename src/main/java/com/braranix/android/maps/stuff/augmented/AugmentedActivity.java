/*
 * Guides the user toward one saved place through a camera preview with an overlay. onCreate takes
 * the place from saved state or intent extras, wires the overlay's views, and starts a timer that
 * flips the overlay's flashing colour each second. onResume starts fused location updates and
 * registers sensor listeners. Each fix updates the angle and distance to the place, and each
 * sensor event turns the device heading into an angle relative to that one. The rotation vector
 * sensor is used when it registered; otherwise smoothed accelerometer and magnetic readings are
 * used. onPause stops the timer, location and sensors and finishes the activity.
 */
package com.braranix.android.maps.stuff.augmented;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.braranix.android.maps.stuff.MapData;
import com.braranix.android.maps.stuff.Place;
import com.braranix.android.maps.stuff.R;
import com.braranix.android.maps.stuff.StuffUtils;
import com.braranix.android.maps.stuff.StuffViewer;

import java.util.Timer;
import java.util.TimerTask;

// optimised for devices with a rotational vector sensor

public class AugmentedActivity extends FragmentActivity implements OnMapReadyCallback {

	private static final String TAG = "AugmentedActivity";

	/**
	 * Created in onCreate and cancelled in onPause.
	 */
	Timer timer;
	boolean timerSwitch = false;

	private GoogleMap mapView;

	private FusedLocationProviderClient fusedLocationClient;
	private LocationRequest locationRequest;
	private LocationCallback locationCallback;

	private GeomagneticField geomagneticField;
	/**
	 * Result of StuffUtils.getAngle from the current point to the place; it stays 0 until the
	 * first fix, so earlier headings are measured against 0.
	 */
	int angleBetweenPoints = 0;

	/**
	 * Set from the registerListener results in onResume; they pick which branch of onSensorChanged
	 * runs.
	 */
	private static boolean hasRotationalSensor;
	private static boolean hasAccelerometer;
	private static boolean hasMagnetic;

	LatLng stuffPoint;
	LatLng currentPoint;
	private Location currentLocation;
	private static final int MAP_VIEW_ID = 1;

	TextView gpsText;
	float distanceBetweenPoints;

	View detailView;
	FrameLayout frame;
	View container;
	TextView text1;
	TextView text2;

	private Place place;
	private OverlayView mOverlay;
	private Preview mPreview;
	public static int VERSION_ID;

	LowPassFilter mFilter;

	/**
	 * Weight of each new sample in LowPassFilter: 0.5 moves the stored value halfway toward every
	 * new reading.
	 */
	private static final float ALPHA = 0.5F;

	private SensorManager mSensorManager;
	private Sensor sensorAccelerometer;
	private Sensor sensorMagnetic;
	private Sensor sensorRotational;

	/**
	 * gravity and geomagnetic hold the running smoothed readings fed to getRotationMatrix, and
	 * rotation and orientation are reused on every event.
	 */
	private float[] gravity = new float[3];
	private float[] geomagnetic = new float[3];
	private float[] rotation = new float[9];
	private float[] orientation = new float[3];
	private float[] smoothed = new float[3];

	private double bearing = 0;

	private static final double TWO_PI = 2 * Math.PI;
	private static final double PI = Math.PI;

	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		setContentView(R.layout.augmented_view);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
		mapFragment.getMapAsync(this);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_color_light)));
		}

		try {
			VERSION_ID = Build.VERSION.SDK_INT;
		} catch (Exception e) {
			Log.e("TAG", "Unable to set device version id: " + e.toString());
		}

		// Saved state, written by onSaveInstanceState, takes precedence over the starting intent.
		if (icicle != null) {
			place = StuffUtils.decodeIntent(icicle);
		}

		fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(5000);

		if (place == null) {
			// try getting it from the bundled extras
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				place = StuffUtils.decodeIntent(extras);
			}
		}

		mPreview = (Preview) findViewById(R.id.cameraView);
		mOverlay = (OverlayView) findViewById(R.id.overlayView);

		LayoutInflater inflater = LayoutInflater.from(this);
		frame = (FrameLayout) findViewById(R.id.ar_frame);
		detailView = inflater.inflate(R.layout.detail_overlay, null);

		text1 = (TextView) detailView.findViewById(R.id.detail_overlay_text1);
		text2 = (TextView) detailView.findViewById(R.id.detail_overlay_text2);
		gpsText = (TextView) findViewById(R.id.gpsText);
		container = detailView.findViewById(R.id.detail_container);
		// Either source may leave place null; this line and the rest of onCreate need it set.
		text1.setText(place.getDesc());
		text2.setText("Distance:");

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(params);
		mOverlay.setDetailView(container);
		mOverlay.setDistanceView(text2);
		mOverlay.setGpsView(gpsText);

		frame.addView(detailView);

		Bitmap radarHigh = StuffUtils.loadBitmap(this, R.drawable.radar_high);
		mOverlay.setRadarImage(radarHigh);
		mOverlay.setBackgroundColor(Color.TRANSPARENT);
		mOverlay.setPlace(place);
		// Stays false until the first fix; onLocationUpdated flips it and shows the toast once.
		mOverlay.setLocationUpdated(false);
		stuffPoint = new LatLng(place.getLatitude(), place.getLongitude());

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensorRotational = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

		try {
			timer = new Timer();
		} catch (Exception e) {
			Log.i("tag", "Cannot cancel timer: " + e.toString());
		}

		// First tick after 1000 ms, then every 1000 ms, on the timer's own thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// Alternates on each tick, so the flashing colour is on every other second.
				if (timerSwitch) {
					timerSwitch = false;
				} else {
					timerSwitch = true;
				}

				mOverlay.setUseFlashingColor(timerSwitch);
			}
		}, 1000, 1000);

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mapView = googleMap;

		if (mapView != null) {
			mapView.getUiSettings().setZoomControlsEnabled(true);
			mapView.getUiSettings().setCompassEnabled(true);
		}
	}

	private void initializeLocationManager() {
		// Without a client the activity closes.
		if (fusedLocationClient == null) {
			finish();
			return;
		}

		try {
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

			fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
		} catch (SecurityException e) {
			Log.e(TAG, "Cannot get last location: " + e.toString());
		}
	}

	private void onLocationUpdated(Location location) {
		currentLocation = location;
		// Rebuilt on each fix so its declination matches the current position; the accelerometer
		// branch adds it to turn the magnetic heading into a true heading.
		geomagneticField = new GeomagneticField((float) currentLocation.getLatitude(), (float) currentLocation.getLongitude(), (float) currentLocation.getAltitude(), System.currentTimeMillis());
		currentPoint = new LatLng(location.getLatitude(), location.getLongitude());

		// Stored for onSensorChanged, which subtracts the device heading from it.
		angleBetweenPoints = StuffUtils.getAngle(currentPoint, stuffPoint);

		if (!mOverlay.isLocationUpdated()) {
			mOverlay.setLocationUpdated(true);
			Toast.makeText(this, "Location fixed", Toast.LENGTH_SHORT).show();
		}

		distanceBetweenPoints = StuffUtils.getDistance(currentPoint, stuffPoint);
		mOverlay.setDistanceBetweenPoints(distanceBetweenPoints);
		mOverlay.setAccuracyText(getAccuracyText(location.getAccuracy()));

	}

	private String getAccuracyText(float accuracy) {
		int bestIndex = 0;

		// bestIndex is the highest level beaten, or 0 if none, and indexes ACCURACY_TEXTS, which
		// must be at least as long as ACCURACRY_LEVELS.
		for (int i = 0; i < MapData.ACCURACRY_LEVELS.length; i++) {
			if (accuracy < MapData.ACCURACRY_LEVELS[i]) {
				bestIndex = i;
			}
		}

		return MapData.ACCURACY_TEXTS[bestIndex];
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		menu.add(0, MAP_VIEW_ID, 0, R.string.switchMapButton);
		// Assumes the item just added is the menu's first item.
		menu.getItem(0).setIcon(android.R.drawable.ic_menu_mylocation);
		return result;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case (MAP_VIEW_ID): {
				Intent intent = StuffUtils.populateIntent(new Intent(this, StuffViewer.class), place);
				intent.putExtra("_RELATIVE", true);
				startActivity(intent);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public void onPause() {

		super.onPause();

		// Every pause cancels the timer and finishes the activity below, so this instance is never
		// resumed with a dead timer.
		timer.cancel();

		if (fusedLocationClient != null && locationCallback != null) {
			fusedLocationClient.removeLocationUpdates(locationCallback);
		}
		// One listener serves all three sensors, so this one call unregisters them all.
		mSensorManager.unregisterListener(mySensorListener);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		finish();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate after the screen turns.
		StuffUtils.populateBundle(outState, place);
	}

	/**
	 * Last heading sent to the overlay, starting at 0; a repeated heading skips the update.
	 */
	private int lastDirection;

	private final SensorEventListener mySensorListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			if (hasRotationalSensor) {

				if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
					float[] rotationMatrix = new float[9];
					SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);

					float[] orientation = new float[3];

					SensorManager.getOrientation(rotationMatrix, orientation);

					// azimuth in radians converted to degrees
					int direction = (int) (mod(orientation[0] + (TWO_PI), TWO_PI) / PI * 180);

					// Shifts by 90 and wraps into [-180, 180], e.g. 270 becomes 360, then 0; 100
					// becomes 190, then -170.
					direction += 90;
					if (direction > 180)
						direction = direction - 360;
					if (direction < -180)
						direction = direction + 360;

					if (direction != lastDirection) {
						lastDirection = direction;
						// Angle to the place minus the heading, with values over 180 wrapped down;
						// e.g. angle 30 and direction -170 give 200, then -160.
						int zeroShift = angleBetweenPoints - direction;
						if (zeroShift > 180) {
							zeroShift = zeroShift - 360;
						}

						mOverlay.updateSensorAngle(zeroShift);
					}
				}

			} else {

				// Without the rotation vector both of these must have registered; otherwise every
				// event is ignored.
				if (hasAccelerometer && hasMagnetic) {

					boolean ok = false;

					switch (event.sensor.getType()) {
						case Sensor.TYPE_ACCELEROMETER:
							// Each axis of gravity moves halfway toward the new reading, e.g.
							// stored 0 and reading 9.8 give 4.9.
							smoothed = mFilter.filter(event.values, gravity);
							gravity[0] = smoothed[0];
							gravity[1] = smoothed[1];
							gravity[2] = smoothed[2];
							ok = true;
							break;

						case Sensor.TYPE_MAGNETIC_FIELD:
							smoothed = mFilter.filter(event.values, geomagnetic);
							geomagnetic[0] = smoothed[0];
							geomagnetic[1] = smoothed[1];
							geomagnetic[2] = smoothed[2];
							ok = true;
							break;
					}

					// Recomputed on every event from the latest smoothed pair, so an update from
					// one sensor reuses the other's last value.
					SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic);

					SensorManager.getOrientation(rotation, orientation);

					// Azimuth in degrees, corrected by the declination of the latest fix and moved
					// into 0–360 when negative.
					bearing = orientation[0];
					bearing = Math.toDegrees(bearing);

					if (geomagneticField != null) {
						bearing += geomagneticField.getDeclination();
					}

					if (bearing < 0) {
						bearing += 360;
					}

					// ok stays false only for sensor types other than these two, and then nothing
					// is sent.
					if (!ok) {
						return;
					} else {
						// The cast truncates toward zero; after that, the same shift, wrap and
						// angle difference are applied as in the rotation vector branch.
						int direction = (int) bearing;

						direction += 90;
						if (direction > 180)
							direction = direction - 360;
						if (direction < -180)
							direction = direction + 360;

						if (direction != lastDirection) {
							lastDirection = direction;
							int zeroShift = angleBetweenPoints - direction;
							if (zeroShift > 180) {
								zeroShift = zeroShift - 360;
							}

							mOverlay.updateSensorAngle(zeroShift);
						}
					}
				}
			}
		}
	};

	protected void onResume() {
		super.onResume();

		initializeLocationManager();

		if (mapView != null) {
			mapView.getUiSettings().setZoomControlsEnabled(true);
			mapView.getUiSettings().setCompassEnabled(true);
		}

		// Each result records whether that sensor was enabled; the rotation vector runs at the
		// faster game rate.
		hasAccelerometer = mSensorManager.registerListener(mySensorListener, sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		hasMagnetic = mSensorManager.registerListener(mySensorListener, sensorMagnetic, SensorManager.SENSOR_DELAY_NORMAL);
		hasRotationalSensor = mSensorManager.registerListener(mySensorListener, sensorRotational, SensorManager.SENSOR_DELAY_GAME);

		mFilter = new LowPassFilter();

		// flags to not let phone go to sleep or show status bar
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	/**
	 * Exponential smoothing: output is updated in place and returned, and a null output returns
	 * the input unchanged.
	 */
	class LowPassFilter {
		private float[] filter(float[] input, float[] output) {

			if (output == null) {
				return input;
			}

			for (int i = 0; i < input.length; i++) {
				output[i] = output[i] + ALPHA * (input[i] - output[i]);
			}

			return output;
		}
	}

	/**
	 * Java % keeps the sign of x, which is why the caller adds 2π before calling this.
	 */
	private double mod(double x, double y) {
		return x % y;
	}
}
