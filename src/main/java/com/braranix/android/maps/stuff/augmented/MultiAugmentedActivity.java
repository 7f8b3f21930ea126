/*
 * Builds an augmented-reality screen over every place stored in the database, with one inflated
 * detail view per place stacked in a frame and handed to the overlay. Each location fix from the
 * fused provider yields an angle and distance from the device to every place. Each sensor event
 * yields the device azimuth, and the difference from each place's angle goes to the overlay.
 * onCreate builds the per-place lists, onResume registers sensors and starts location updates, and
 * onPause tears both down and finishes the activity. Sensor events do nothing until the first fix
 * has filled the angle list.
 */
package com.braranix.android.maps.stuff.augmented;

import android.app.ActionBar;
import android.content.Context;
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
import com.braranix.android.maps.stuff.StuffDbAdapter;
import com.braranix.android.maps.stuff.StuffUtils;
import com.braranix.android.maps.stuff.ViewPlacesMap;

import java.util.LinkedList;
import java.util.List;

/**
 * State is shared between the location callbacks and the sensor listener through
 * angleBetweenPoints, geomagneticField and lastDirection, all touched on the main thread because
 * location updates are delivered on the main looper.
 */
public class MultiAugmentedActivity extends FragmentActivity implements OnMapReadyCallback {
    private static final String TAG = "MultiAugmentedActivity";
    private static final int MAP_VIEW_ID = 1;
    private Preview mPreview;
    private MultiOverlay mOverlay;
    private GoogleMap mapView;
    /**
     * Static flags are overwritten in each onResume with the result of registerListener, so they
     * reflect the current registrations; a true rotational flag makes the listener ignore the
     * accelerometer and magnetic pair.
     */
    private static boolean hasRotationalSensor = false;
    private static boolean hasAccelerometer = false;
    private static boolean hasMagnetic = false;
    private final static double PI = Math.PI;
    private final static double TWO_PI = 2 * Math.PI;

    private Location currentLocation;
    private GeomagneticField geomagneticField;

    private List<Place> places;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;

    /**
     * Public static, so it holds the SDK level of the last instance created and is shared by all
     * instances.
     */
    public static int VERSION_ID;

    TextView gpsText;
    /**
     * Null until the first location fix, which is what the sensor listener checks to skip early
     * events; index i matches places.get(i) and stuffPoint.get(i).
     */
    List<Integer> angleBetweenPoints;
    List<Float> distanceBetweenPoints;
    LatLng currentPoint;
    /**
     * Built in the same order as places, so the loops in onLocationUpdated and the sensor listener
     * can pair entries by index.
     */
    List<LatLng> stuffPoint;
    FrameLayout frame;

    private SensorManager mSensorManager;
    private Sensor sensorAccelerometer;
    private Sensor sensorMagnetic;
    private Sensor sensorRotational;


    /**
     * gravity and geomagnetic keep the filtered readings between events, since each event carries
     * only one of the two vectors that getRotationMatrix needs; both start at zero.
     */
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    private float[] rotation = new float[9];
    private float[] orientation = new float[3];
    private float[] smoothed = new float[3];

    /**
     * Heading in degrees from the accelerometer and magnetic path, corrected by declination once a
     * location fix exists.
     */
    private double bearing = 0.0;
    /**
     * Weight of each new reading in LowPassFilter: with 0.5 the filtered value moves halfway to
     * the input, so from 0 an input of 10 gives 5, then 7.5.
     */
    private static final float ALPHA = 0.5f;
    LowPassFilter mFilter;

    /**
     * Last azimuth sent to the overlay; an event that gives the same integer azimuth skips the
     * rebuild. It starts at 0, so a first azimuth of exactly 0 sends nothing.
     */
    private int lastDirection;

    private StuffDbAdapter mDbHelper;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_augmented_view);

        // The map arrives later through onMapReady, and both location callbacks drop fixes while
        // mapView is still null.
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

        // Open DB and get all places
        mDbHelper = new StuffDbAdapter(this);
        // Opened here and closed in onDestroy, so the adapter lives for the whole activity.
        mDbHelper.open();
        places = mDbHelper.fetchAllPlaces();

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for a fix about every 5 seconds at high accuracy; the request is used in
        // initializeLocationManager.
        locationRequest.setInterval(5 * 1000);

        mPreview = findViewById(R.id.cameraView);
        mOverlay = findViewById(R.id.multiOverlayView);
        mOverlay.setBackgroundColor(Color.TRANSPARENT);
        mOverlay.setPlaces(places);
        // Starting as not updated lets the first fix show the "Location fixed" toast exactly once.
        mOverlay.setLocationUpdated(false);

        LayoutInflater inflater = LayoutInflater.from(this);

        TextView tvName, tvDistance;
        frame = findViewById(R.id.ar_frame);

        //Load the bitmap background image
        Bitmap radarImage = StuffUtils.loadBitmap(this, R.drawable.radar_high);
        //Send the bitmap image to the Overlay
        mOverlay.setRadarImage(radarImage);
        // Each place adds exactly one entry to each of the overlay's lp, detail, name and distance
        // lists, so those lists stay index-aligned with places.
        for (Place place : places) {

            View overlay = inflater.inflate(R.layout.detail_overlay, null);

            tvName = overlay.findViewById(R.id.detail_overlay_text1);
            tvDistance = overlay.findViewById(R.id.detail_overlay_text2);

            // The same gpsText view is looked up and passed to setGpsView on every iteration; with
            // no places it is never set.
            gpsText = findViewById(R.id.gpsText);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            View detailContainer = overlay.findViewById(R.id.detail_container);

            tvName.setText(place.getDesc());
            tvDistance.setText("Distance:");
            // Each detail container starts invisible.
            detailContainer.setVisibility(View.INVISIBLE);
            detailContainer.setLayoutParams(lp);

            // Add the parameters to the overlay
            mOverlay.getLpList().add(lp);
            mOverlay.getDetailViewList().add(detailContainer);
            mOverlay.getNameViewList().add(tvName);
            mOverlay.setGpsView(gpsText);
            mOverlay.getDistanceViewList().add(tvDistance);
            // Inflated with a null parent, so the view is attached only here by adding it to the
            // frame.
            frame.addView(overlay);
        }

        stuffPoint = new LinkedList<>();

        // Creates stuffPoint coordinates
        for (Place place : places) {

            stuffPoint.add(new LatLng(place.getLatitude(), place.getLongitude()));
        }

        // Get the sensors; listeners are registered in onResume
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorRotational = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

    }

    @Override
    public void onMapReady (GoogleMap mapView) {

        this.mapView = mapView;
        if (this.mapView != null) {
            this.mapView.getUiSettings().setZoomControlsEnabled(true);
            this.mapView.getUiSettings().setCompassEnabled(true);
        }
    }

    /**
     * Finishes the activity if there is no location client. It reports the last known location
     * once, then subscribes to periodic updates on the main looper. Without location permission
     * the SecurityException is logged and no fixes arrive, so the sensor listener stays idle.
     */
    private void initializeLocationManager () {
        if (fusedLocationClient == null) {
            finish();
            return;
        }

        try {
            fusedLocationClient.getLastLocation()
                               .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                                   @Override
                                   public void onSuccess (@SuppressWarnings ("NullableProblems") Location location) {
                                       // Fixes that come before the map is ready are discarded,
                                       // not queued.
                                       if (location != null && mapView != null) {
                                           onLocationUpdated(location);
                                       }
                                   }
                               });

            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult (LocationResult locationResult) {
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

    /**
     * Recomputes everything that depends on position. The geomagnetic field at this fix supplies
     * the declination used by the sensor path. Fresh angle and distance lists replace the old
     * ones, so the sensor listener always reads the values of the latest fix.
     */
    private void onLocationUpdated (Location location) {
        currentLocation = location;

        geomagneticField = new GeomagneticField((float) currentLocation.getLatitude(), (float) currentLocation.getLongitude(),
                                                (float) currentLocation.getAltitude(), System.currentTimeMillis());

        this.currentPoint = new LatLng(location.getLatitude(), location.getLongitude());
        this.angleBetweenPoints = new LinkedList<>();
        this.distanceBetweenPoints = new LinkedList<>();

        if (!mOverlay.isLocationUpdated()) {
            mOverlay.setLocationUpdated(true);
            Toast.makeText(this, "Location fixed", Toast.LENGTH_SHORT).show();
        }

        for (int i = 0; i < places.size(); i++) {
            // Entry i pairs the current point with stuffPoint.get(i); the integer angle is later
            // compared with the integer azimuth in the sensor listener.
            angleBetweenPoints.add(StuffUtils.getAngle(this.currentPoint, stuffPoint.get(i)));
            distanceBetweenPoints.add(StuffUtils.getDistance(currentPoint, stuffPoint.get(i)));
            // Passes the same growing list on every iteration, so after the loop the overlay holds
            // distances for all places.
            mOverlay.setDistanceBetweenPoints(distanceBetweenPoints);
        }

        mOverlay.setAccuracyText(getAccuracyText(location.getAccuracy()));
    }

    /**
     * Location accuracy is in meters. Every threshold larger than the accuracy overwrites level,
     * so the last such index wins, and level stays 0 if none match. With thresholds 100, 50, 10
     * and accuracy 30, indexes 0 and 1 match and the text at index 1 is returned. ACCURACY_TEXTS
     * needs at least as many entries as ACCURACRY_LEVELS.
     */
    private String getAccuracyText (float accuracy) {
        int level = 0;

        for (int d = 0; d < MapData.ACCURACRY_LEVELS.length; d++) {
            if (accuracy < MapData.ACCURACRY_LEVELS[d]) {
                level = d;
            }
        }

        return MapData.ACCURACY_TEXTS[level];
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        boolean result = super.onCreateOptionsMenu(menu);
        // Item id MAP_VIEW_ID is what onOptionsItemSelected matches to open ViewPlacesMap.
        menu.add(0,MAP_VIEW_ID,0,R.string.switchMapButton);
        menu.getItem(0).setIcon(android.R.drawable.ic_menu_mylocation);
        return result;
    }
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case MAP_VIEW_ID: {
                Intent intent = new Intent(MultiAugmentedActivity.this,ViewPlacesMap.class);
                startActivity(intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Stops location and sensor updates and clears the window flags set in onResume. The activity
     * then finishes, so leaving this screen ends it and a later visit goes through onCreate again.
     */
    @Override
    public void onPause () {
        super.onPause();

        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }

        mSensorManager.unregisterListener(mySensorListener);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        MultiAugmentedActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the adapter opened in onCreate.
        mDbHelper.close();
    }

    @Override
    protected void onResume () {
        super.onResume();
        if (mapView != null) {
            mapView.getUiSettings().setZoomControlsEnabled(true);
            mapView.getUiSettings().setCompassEnabled(true);
        }

        // All three sensors are registered even when the rotation vector exists; accelerometer and
        // magnetic events then reach the listener but fail the rotation-vector type check. The
        // rotation vector uses the faster game rate.
        hasAccelerometer = mSensorManager.registerListener(mySensorListener, sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        hasMagnetic = mSensorManager.registerListener(mySensorListener, sensorMagnetic, SensorManager.SENSOR_DELAY_NORMAL);
        hasRotationalSensor = mSensorManager.registerListener(mySensorListener, sensorRotational, SensorManager.SENSOR_DELAY_GAME);
        // A fresh filter each resume; the gravity and geomagnetic arrays keep their old values
        // across resumes.
        mFilter = new LowPassFilter();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initializeLocationManager();
    }

    /**
     * Java's % keeps the sign of a, so callers add b first to get a result in [0, b) for any a
     * above -b.
     */
    private double mod (double a, double b) {
        return a % b;
    }

    private final SensorEventListener mySensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged (SensorEvent event) {
            // No place angles exist before the first location fix, so all events are ignored until
            // then.
            if ( angleBetweenPoints == null ) return;
            if ( hasRotationalSensor ) {
                if ( event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR ) {
                    float Rot[] = new float[3];
                    float[] matrix = new float[9];

                    SensorManager.getRotationMatrixFromVector(matrix, event.values);
                    SensorManager.getOrientation(matrix, Rot);

                    // Rot[0] is in radians within [-π, π]; adding 2π and taking the remainder maps
                    // it to [0, 2π), then to degrees. For Rot[0] = -π/2 this gives 270, plus 90 is
                    // 360, and the wrap below makes it 0.
                    int azimuth_rot = (int) (mod(Rot[0] + TWO_PI, TWO_PI) / PI * 180.0);
                    azimuth_rot += 90;

                    // Keeps the azimuth in the range -180 to 180 after the 90-degree shift.
                    if ( azimuth_rot > 180 ) azimuth_rot = azimuth_rot - 360;
                    if ( azimuth_rot < -180 ) azimuth_rot = azimuth_rot + 360;

                    if ( azimuth_rot != lastDirection ) {
                        lastDirection = azimuth_rot;

                        final List<Integer> sensorAngle = new LinkedList<>();

                        for (int i = 0; i < places.size(); i++) {
                            // Relative angle of place i from the current heading. Only values
                            // above 180 are wrapped: angle 170 with azimuth -100 gives 270, stored
                            // as -90.
                            int value = angleBetweenPoints.get(i) - azimuth_rot;

                            if ( value > 180 ) value = value - 360;
                            sensorAngle.add(value);
                        }

                        // The overlay gets one relative angle per place, in places order, before
                        // reset is called.
                        mOverlay.updateSensorAngle(sensorAngle);
                        mOverlay.reset();
                    }
                }
            } else {
                // Used only when the rotation vector could not be registered and both other
                // sensors could.
                if ( hasAccelerometer && hasMagnetic ) {
                    boolean sensitive = false;
                    if ( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) {
                        // filter updates gravity in place and returns that same array, so smoothed
                        // now refers to gravity.
                        smoothed = mFilter.filter(event.values, gravity);
                        gravity[0] = smoothed[0];
                        gravity[1] = smoothed[1];
                        gravity[2] = smoothed[2];
                        sensitive = true;
                    } else if ( event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD ) {
                        smoothed = mFilter.filter(event.values, geomagnetic);
                        geomagnetic[0] = smoothed[0];
                        geomagnetic[1] = smoothed[1];
                        geomagnetic[2] = smoothed[2];
                        sensitive = true;
                    }

                    // Recomputed on every event, combining the newly filtered vector with the last
                    // stored value of the other one.
                    SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic);
                    SensorManager.getOrientation(rotation, orientation);

                    bearing = orientation[0];
                    bearing = Math.toDegrees(bearing);
                    // Declination turns the magnetic heading into a heading from true north;
                    // before the first fix it stays magnetic.
                    if ( geomagneticField != null ) bearing += geomagneticField.getDeclination();
                    // bearing must be in the range of [0,360] degrees
                    if ( bearing < 0 ) bearing = bearing + 360;

                    // Only accelerometer and magnetic events go on to update the overlay.
                    if ( ! sensitive ) return;
                    int azimuth = (int) bearing;
                    // Same 90-degree shift and wrap as the rotation path: a bearing of 300 gives
                    // 390, stored as 30.
                    azimuth += 90;
                    if ( azimuth > 180 ) azimuth = azimuth - 360;
                    if ( azimuth < -180 ) azimuth = azimuth + 360;


                    if ( azimuth != lastDirection ) {
                        lastDirection = azimuth;

                        final List<Integer> sensorAngle = new LinkedList<>();

                        for (int i = 0; i < places.size(); i++) {
                            int value = angleBetweenPoints.get(i) - azimuth;

                            if ( value > 180 ) value = value - 360;
                            sensorAngle.add(value);
                        }

                        mOverlay.updateSensorAngle(sensorAngle);
                        mOverlay.reset();
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged (Sensor sensor, int accuracy) {

        }

    };

    /**
     * Exponential smoothing that reduces jitter in the accelerometer and magnetic readings before
     * they form the rotation matrix.
     */
    class LowPassFilter {


        /**
         * @param input  new data
         * @param output the current filtered results
         * @return the absolute smoothed result
         */
        private float[] filter (float[] input, float[] output) {
            // With no previous state the raw input is returned unsmoothed.
            if ( output == null ) return input;
            for (int i = 0; i < input.length; i++) {
                // Moves each component a fraction ALPHA toward the new input and writes it into
                // output, which the caller then reads as the new state.
                output[i] = output[i] + ALPHA * (input[i] - output[i]);
            }
            return output;
        }
    }

}
