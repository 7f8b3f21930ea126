/*
 * Shows a stored place as a marker on a Google map, with the live distance to it and a compass
 * overlay that points toward it. onCreate reads the place from saved state or the launching
 * intent, and prepares preferences, a high-accuracy location request and the sensors. onMapReady
 * adds the marker. onResume starts location updates and sensor listeners, and onPause removes
 * them. Each location update recomputes angleBetweenPoints and the distance text, and recentres
 * the camera between the user and the place when the GPS accuracy improves. The sensor listener
 * turns the device heading into a direction and passes its difference from angleBetweenPoints to
 * the compass view.
 */
package com.braranix.android.maps.stuff;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.braranix.android.maps.stuff.augmented.AugmentedActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class StuffViewer extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
			
	TextView mapText, distanceText, gpsInfo;	
	CompassView compassView;
 	
	/**
	 * Menu item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	private static final int TOGGLE_ID = 1, AUGMENTED_ID = 2;		
	
	/**
	 * Bundle key that carries relativeToLocation across a screen rotation.
	 */
	private static final String SHOW_LOCATION = "showLocation";	
	public static final String SHOW_COMPASS = "showCompass";
	/**
	 * Angle from the user to the place, set by StuffUtils.getAngle in onLocationUpdated and read
	 * by the sensor listener; it stays 0 until the first location arrives.
	 */
	int angleBetweenPoints = 0;
	float distanceBetweenPoints;
	/**
	 * The distance is shown as km unchanged, so this factor turns km into miles: 10 km gives 6.20
	 * Miles.
	 */
	public static final float MILES_CONVERSION = 0.62f;
	public static int VERSION_ID;
	
	private static final String TAG = "StuffViewer";
		
	private static final double TWO_PI = 2.0d * Math.PI;

    private static final double PI = Math.PI;	

    /**
     * Smoothing weight for LowPassFilter: each reading moves the stored value halfway toward it,
     * so a stored 0 followed by two readings of 10 becomes 5, then 7.5.
     */
    private static final float ALPHA = 0.5f;

	private Place place;
	
	private StuffDbAdapter mDbHelper;
	
	private GoogleMap mapView;
	/**
	 * Index into MapData.ACCURACRY_LEVELS of the best accuracy seen so far; reset to 0 in
	 * onResume.
	 */
	private int bestAccuracy = 0;
	/**
	 * Set after the first accuracy improvement, so the map UI settings in onLocationUpdated are
	 * applied only once.
	 */
	boolean centralLocationFixed = false;
    /**
     * Not reset in onResume, so the "Location fixed" toast appears once per activity instance.
     */
    private boolean doLocationFix = true;	
	/**
	 * Once true, isNewAccuracy returns false and the camera stops moving until onResume clears it.
	 */
	private boolean optimumAccuracyReached;

	private Location currentLocation; 
	
	LatLng currentPoint;
	LatLng stuffPoint;
	LatLng centralPoint;
	
	private FusedLocationProviderClient fusedLocationClient;
	private LocationRequest locationRequest;
	private LocationCallback locationCallback;
	
  	Location lastLocation; 
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	private boolean showCompass = true;
	private SensorManager mSensorManager;
	private Sensor sensorAccelerometer;
	private Sensor sensorMagnetic;
	private Sensor sensorRotational;
	/**
	 * Set from the results of registerListener in onResume; these flags choose which branch of
	 * onSensorChanged runs.
	 */
	private static boolean hasRotationalSensor, hasAccelerometer, hasMagnetic;
	/**
	 * Filtered readings, updated in place by LowPassFilter; rotation and orientation are reused
	 * output buffers.
	 */
	private float[] gravity = new float[3];
	private float[] geomagnetic = new float[3];
	private float[] rotation = new float[9];
	private float[] orientation = new float[3];
	private float[] smoothed = new float[3];
	private double bearing = 0d;
    LowPassFilter mFilter;

	/**
	 * Two decimal places, so a distance of 6.2 is shown as "6.20".
	 */
	NumberFormat formatter = new DecimalFormat("##0.00");

	/**
	 * Rebuilt on each location update and used to add magnetic declination to the bearing; null
	 * before the first location.
	 */
	private GeomagneticField geomagneticField;

	/**
	 * Last direction sent to the compass; the view is updated only when the whole-degree direction
	 * changes.
	 */
	private int lastDirection;

    // Relative to location or map
	Boolean relativeToLocation;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
        setContentView(R.layout.viewer);
        
        
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapView);
        // The map arrives later in onMapReady, so mapView stays null until then; the location
        // callbacks and onResume check for that.
        mapFragment.getMapAsync(this);



        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_color_light)));
        }
        
        // Setup Database bridge
        mDbHelper = new StuffDbAdapter(this);
        // The database is opened here and closed in onDestroy.
        mDbHelper.open();
                 
		// Get version ID
		try {
			VERSION_ID = Build.VERSION.SDK_INT;
		} catch (Exception e) {
			Log.e("TAG", "Unable to set device version id: "+e.toString());
		}
		
		// Preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        
        // Defaults to true when the preference has never been saved.
        boolean compassPref = prefs.getBoolean(SHOW_COMPASS, true);            
        if (compassPref) {
        	showCompass = true;
        } else {
        	showCompass = false;
        }
        
       // Location manager setup
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // High accuracy, one update every 5000 ms; the request is used in
        // initializeLocationManager.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000); // 5 seconds

		
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);


        // registerListener in onResume reports whether each of these sensors could be registered.
        sensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
         sensorRotational = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

       // After a rotation the place comes from the saved state, so the intent extras are not read
       // again.
       if(savedInstanceState != null) {
        	// On screen rotation - get place
        	place = StuffUtils.decodeIntent(savedInstanceState);
        	relativeToLocation = savedInstanceState.getBoolean(SHOW_LOCATION);        
        }
        
        if(place == null) {
	        Bundle bundle = getIntent().getExtras();	
	
	        if(bundle != null) {	        	
	        	place = StuffUtils.decodeIntent(bundle);	        	
			}
	        
	        // Relative or not
	        relativeToLocation = bundle != null ? bundle.getBoolean("_RELATIVE") : false;
        }
        
        // Setup compass overlay
        boolean hasCompass = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        compassView = (CompassView) findViewById(R.id.compassView);        
        
		// Without a compass feature, the overlay is hidden and given no place or radar image.
		if(hasCompass) {
			compassView.setPlace(place);		
			Bitmap radar = StuffUtils.loadBitmap(this, R.drawable.radar_high);		
			compassView.setRadarImage(radar);	
	   	} else {
	   		compassView.setVisibility(View.GONE);
	   	}
   
        // Setup text overlays
        mapText = (TextView) findViewById(R.id.maptext);                   
        distanceText = (TextView) findViewById(R.id.distancetext);
        gpsInfo = (TextView) findViewById(R.id.gpsInfo);
        
     }
    
			  
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mapView = googleMap;
		displayMap();
	}

	private void displayMap() {

        // stuffPoint is needed by onLocationUpdated; updates only reach it once mapView is set,
        // which happens just before this call.
        stuffPoint = new LatLng(place.getLatitude(), place.getLongitude());

		mapView.addMarker(new MarkerOptions()
				.position(stuffPoint)
				.title(place.getDesc())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin2)));
		mapText.setText("Fixing location...");
	}

	
	private void initializeLocationManager() {
		// Without a location client the activity closes.
		if (fusedLocationClient == null) {
			finish();
			return;
		}

		lastLocation = null;

		try {
			// The last known location gives a quick first position before the periodic updates
			// start.
			fusedLocationClient.getLastLocation()
					.addOnSuccessListener(this, new OnSuccessListener<Location>() {
						@Override
						public void onSuccess(Location location) {
							if (location != null && mapView != null) {
								onLocationUpdated(location);
							}
						}
					});

			// A new callback is made on each resume; onPause removes the latest one.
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

			// Updates are delivered on the main looper, so onLocationUpdated can change views
			// directly.
			fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
		} catch (SecurityException e) {
			Log.e(TAG, "Cannot get last location: " + e.toString());
		}
	}

	private void onLocationUpdated(Location location) {
		currentLocation = location;
		// The field model for the current position and time gives the declination used by the
		// magnetometer branch.
		geomagneticField = new GeomagneticField(
				(float) currentLocation.getLatitude(),
				(float) currentLocation.getLongitude(),
				(float) currentLocation.getAltitude(),
				System.currentTimeMillis());

		currentPoint = new LatLng(location.getLatitude(), location.getLongitude());

		// Midpoint between the user and the place, used as the camera centre.
		LatLng centralLocation = getCentralLocation(place.getLatitude(), place.getLongitude(),
				location.getLatitude(), location.getLongitude());
		angleBetweenPoints = StuffUtils.getAngle(currentPoint, stuffPoint);

		// The camera moves only when the accuracy reaches a better level, with a zoom taken from
		// MapData.getOptimumZoomLevel.
		if (isNewAccuracy(location.getAccuracy())) {
			int accuracyLevel = MapData.getOptimumZoomLevel(currentPoint, stuffPoint);
			mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(centralLocation, accuracyLevel));

			if (!centralLocationFixed) {
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					mapView.setMyLocationEnabled(true);
				}
				mapView.getUiSettings().setZoomControlsEnabled(true);
				mapView.getUiSettings().setCompassEnabled(true);
				mapView.setMyLocationEnabled(true);
				if (showCompass) {
					mapView.getUiSettings().setCompassEnabled(true);
				}
				centralLocationFixed = true;
			}
			if (doLocationFix) {
				Toast.makeText(this, "Location fixed", Toast.LENGTH_SHORT).show();
				doLocationFix = false;
			}
		}

		gpsInfo.setText("GPS Signal: " + getAccuracyText(location.getAccuracy()));
		distanceBetweenPoints = StuffUtils.getDistance(currentPoint, stuffPoint);

		mapText.setText("Distance to '" + place.getDesc() + "'");

		// A distance of 10 km gives "6.20 Miles (10.00 Km)".
		String milesHolder = formatter.format(distanceBetweenPoints * MILES_CONVERSION);
		String kmHolder = formatter.format(distanceBetweenPoints);
		distanceText.setText(milesHolder + " Miles (" + kmHolder + " Km)");
	}


	/**
     * Android menu handling
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {            
        boolean result = super.onCreateOptionsMenu(menu);       
        
        menu.add(0, TOGGLE_ID, 0, R.string.menu_toggle);
        menu.add(0, AUGMENTED_ID, 1, R.string.viewAugmentedButton);
        // Icons are set by position, so the two items added above must be the first two in the
        // menu.
        menu.getItem(0).setIcon(android.R.drawable.ic_menu_mapmode);
        menu.getItem(1).setIcon(android.R.drawable.ic_menu_view);

        return result;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	Intent newActivity = null;
    	
    	switch(item.getItemId()) {
    	case TOGGLE_ID:
    		
             // Toggle between normal and satellite map
            if (mapView.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {                
            	mapView.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
            	mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
         
           return true;
        
    	case AUGMENTED_ID:

            // Need to have rear camera and compass sensor for viewer
            if(MyPlaces.hasRearCamera && ViewPlacesList.HAS_COMPASS) {
            	newActivity = new Intent(this, AugmentedActivity.class);            
                // The place travels to the augmented view in the intent extras.
                newActivity = StuffUtils.populateIntent(newActivity, place);
                startActivity(newActivity);
            } else {
            	StuffUtils.makeDialog(this, getString(R.string.no_ar_text));
            }
    		
    		return true;
    	}
        
    	return super.onOptionsItemSelected(item);
    }
        
        
    /**
     * Each coordinate becomes the smaller value plus half the difference. For a place at latitude
     * 10 and a user at latitude 4, the difference is 6 and the result is 4 + 3 = 7.
     */
    private LatLng getCentralLocation(double itemLat, double itemLng, double locLat, double locLng) {
		
    	double diffLat = Math.abs(itemLat-locLat);
    	double diffLng = Math.abs(itemLng-locLng);
		
    	if(itemLat > locLat) {
    		locLat = locLat+(diffLat/2);
    	} else {
    		locLat = itemLat+(diffLat/2);
    	}		
    	
    	if(itemLng > locLng) {
    		locLng = locLng+(diffLng/2);
    	} else {
    		locLng = itemLng+(diffLng/2);
    	}
		
		return new LatLng(locLat, locLng);
    	
    }    
    
    /**
     * Finds the last threshold index that the accuracy beats. It reports true only when that index
     * is above bestAccuracy, so index 0 never counts as an improvement.
     */
    private boolean isNewAccuracy(float accuracy) {
    	
    	if(optimumAccuracyReached) {
    		return false;
    	}
    	
    	int currentAccuracy = 0;
    	int matches = 0;

    	// With thresholds 100, 50 and 10 and an accuracy of 30, indexes 0 and 1 match, so
    	// currentAccuracy is 1 and matches is 2 of 3.
    	for(int i = 0; i < MapData.ACCURACRY_LEVELS.length; i++) {
    		if(accuracy < MapData.ACCURACRY_LEVELS[i]){
    			++matches;
    			currentAccuracy = i;
    		}
    	}
    	
    	if(currentAccuracy > bestAccuracy) {
    		bestAccuracy = currentAccuracy;

    		// Beating every threshold means no better level exists, so later calls return false at
    		// once.
    		if(matches == MapData.ACCURACRY_LEVELS.length) {
    			optimumAccuracyReached = true;
    		}
    		
    		return true;    		
    	}
    	
    	return false;
    }
    
    /**
     * Uses the same scan as isNewAccuracy; index 0 is used when no threshold is beaten.
     * ACCURACY_TEXTS must therefore have an entry for each level index.
     */
    private String getAccuracyText(float accuracy) {
    	int currentAccuracy = 0;

    	for(int i = 0; i < MapData.ACCURACRY_LEVELS.length; i++) {
    		if(accuracy < MapData.ACCURACRY_LEVELS[i]){
    			currentAccuracy = i;
    		}
    	}
    
    	return MapData.ACCURACY_TEXTS[currentAccuracy];
    }
    

	@Override
	public void onPause() {
		super.onPause();

		// locationCallback is null only when initializeLocationManager returned before creating
		// it.
		if (fusedLocationClient != null && locationCallback != null) {
			fusedLocationClient.removeLocationUpdates(locationCallback);
		}

		// Removes the listener from all three sensors registered in onResume.
		mSensorManager.unregisterListener(mySensorListener);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Resetting these lets the camera recentre again after the activity returns to the front.
        optimumAccuracyReached = false;
        bestAccuracy = 0;
                
        initializeLocationManager();

        // Setup map for display
		if(mapView != null) {
            mapView.getUiSettings().setZoomControlsEnabled(true);
		   mapView.getUiSettings().setCompassEnabled(true);
		}

         // The rotation vector sensor uses the faster game rate; the other two are used only when
         // it is not registered.
         hasAccelerometer = mSensorManager.registerListener(mySensorListener, sensorAccelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);
        hasMagnetic = mSensorManager.registerListener(mySensorListener, sensorMagnetic,
                SensorManager.SENSOR_DELAY_NORMAL);
        hasRotationalSensor = mSensorManager.registerListener(mySensorListener, sensorRotational,
                SensorManager.SENSOR_DELAY_GAME);

        // The filter keeps no state of its own; gravity and geomagnetic keep their earlier values
        // across pauses.
        mFilter = new LowPassFilter();
      }

	/**
	 * Java % keeps the sign of x; callers pass azimuth + 2π, where the azimuth lies in [-π, π], so
	 * the result falls in [0, 2π).
	 */
	private double mod(double x, double y) {
        return x % y;
    }
    
    private final SensorEventListener mySensorListener = new SensorEventListener() {
    	
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {

           // When the rotation vector sensor is registered, events from the other sensors are
           // ignored.
           if (hasRotationalSensor) {

               if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                   float[] values = new float[3];
                   float[] R = new float[9];
                   SensorManager.getRotationMatrixFromVector(R, event.values);
                   SensorManager.getOrientation(R, values);
                   double azimuth = values[0];

                   // Azimuth in radians normalised to degrees
                   azimuth = mod(azimuth + TWO_PI, TWO_PI) / PI * 180.0f;

                   // From 270 degrees, adding 90 gives 360, which the check below turns into 0,
                   // keeping dir in the range -180 to 180.
                   int dir = (int) azimuth + 90;

                   if (dir > 180) {
                       dir = dir - 360;
                   }
                   if (dir < -180) {
                       dir = dir + 360;
                   }

                   if (dir != lastDirection) {

                       lastDirection = dir;

                       // With angleBetweenPoints at 30 and dir at 100, the compass gets -70.
                       int angle = angleBetweenPoints - dir;

                       if (angle > 180) {
                           angle = angle - 360;
                       }

                       compassView.updateSensorAngle(angle);
                   }
               }

           } else if (hasAccelerometer && hasMagnetic) {

                boolean done = false;

                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                    // filter writes into gravity and returns it, so smoothed refers to the same
                    // array after this call.
                    smoothed = mFilter.filter(event.values, gravity);
                        gravity[0] = smoothed[0];
                        gravity[1] = smoothed[1];
                        gravity[2] = smoothed[2];
                    done = true;

                } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                     smoothed = mFilter.filter(event.values, geomagnetic);
                        geomagnetic[0] = smoothed[0];
                        geomagnetic[1] = smoothed[1];
                        geomagnetic[2] = smoothed[2];
                    done = true;

                }

                // The matrix is rebuilt on every event; events from other sensors are discarded by
                // the done check below.
                SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic);
                SensorManager.getOrientation(rotation, orientation);

                bearing = orientation[0];
                bearing = Math.toDegrees(bearing);

                if (geomagneticField != null) {
                    // Adding declination turns the magnetic bearing into a bearing from true
                    // north.
                    bearing += geomagneticField.getDeclination();
                }

                // The azimuth from getOrientation is in -180 to 180 degrees, so this moves it to 0
                // to 360.
                if (bearing < 0) {
                    bearing += 360;
                }

                if(!done) {
                    return;

                }

                // Same direction and angle steps as the rotation vector branch.
                int dir = (int) bearing + 90;

                if (dir > 180) {
                    dir = dir - 360;
                }
                if (dir < -180) {
                    dir = dir + 360;
                }

                if (dir != lastDirection) {

                    lastDirection = dir;

                    int angle = angleBetweenPoints - dir;

                    if (angle > 180) {
                        angle = angle - 360;
                    }

                    compassView.updateSensorAngle(angle);
                }

            }
		}
	};


	
	/**
	 * Exponential smoothing that blends each input into the output array in place; a null output
	 * returns the input unfiltered.
	 */
	class LowPassFilter {

        private float[] filter(float[] input, float[] output) {
            if ( output == null ) return input;

            for ( int i = 0; i < input.length; i++ ) {
                output[i] = output[i] + ALPHA * (input[i] - output[i]);
            }
            return output;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate after the screen turns.
        StuffUtils.populateBundle(outState, place);
        // Read back in onCreate together with the place after a rotation.
        outState.putBoolean(SHOW_LOCATION, relativeToLocation);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map run its default marker click behaviour.
        return false;
    }
}
