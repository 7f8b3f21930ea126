package com.braranix.android.maps.stuff;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What a user does and sees, for the tests. */
final class Ui {

	private Ui() {
	}

	/**
	 * A new process on a device with or without a compass and a rear camera: the statics that the
	 * activities keep are as a new process has them, and fine location is granted, as MyPlaces
	 * leaves it.
	 */
	static void freshProcess(boolean compass, boolean camera) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowPackageManager packages = shadowOf(app().getPackageManager());
		packages.setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, compass);
		packages.setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
		MyPlaces.nullIndicator = null;
		ViewPlacesList.shownToast = false;
		ViewPlacesList.COMPASS_WARNING_SHOWN = false;
	}

	/** Adds the sensors; each event goes to every listener of its sensor. */
	static Sensor[] sensors(int... types) {
		Sensor[] sensors = new Sensor[types.length];
		for (int i = 0; i < types.length; i++) {
			sensors[i] = ShadowSensor.newInstance(types[i]);
			shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensors[i]);
		}
		return sensors;
	}

	static void sense(Sensor sensor, float... values) {
		shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE))
				.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
	}

	/** Draws the view on a 480 x 800 canvas and returns the lines it drew, in order. */
	static List<ShadowCanvas.LinePaintHistoryEvent> lines(View view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		List<ShadowCanvas.LinePaintHistoryEvent> lines = new ArrayList<ShadowCanvas.LinePaintHistoryEvent>();
		for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
			lines.add(drawn.getDrawnLine(i));
		}
		return lines;
	}

	static long store(String name, double latitude, double longitude) {
		StuffDbAdapter db = new StuffDbAdapter(RuntimeEnvironment.getApplication()).open();
		long id = db.createStuffLocation(name, latitude, longitude);
		db.close();
		return id;
	}

	static List<Place> stored() {
		StuffDbAdapter db = new StuffDbAdapter(RuntimeEnvironment.getApplication()).open();
		List<Place> places = db.fetchAllPlaces();
		db.close();
		return places;
	}

	/** Opens the activity's options menu and picks the entry with this title. */
	static void menu(Activity activity, int title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		String wanted = activity.getString(title);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (wanted.equals(item.getTitle().toString())) {
				activity.onOptionsItemSelected(item);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + wanted);
	}

	/** Taps the row in the list, then the entry in the place's menu; returns what that started. */
	static Intent placeMenu(ViewPlacesList list, int row, int entry) {
		shadowOf(list.getListView()).performItemClick(row);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menuView)).performItemClick(entry);
		idle();
		return shadowOf(list).getNextStartedActivity();
	}

	/** Presses a button of the alert that shows last. */
	static void answer(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	static CharSequence alertMessage() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage();
	}

	static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(((TextView) adapter.getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	/** Feeds a GPS fix to the platform's location service, 5 s (the interval asked for) after the last. */
	static void fix(double latitude, double longitude, float accuracy) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	/** The map that the activity's map fragment hands out. */
	static GoogleMap map(FragmentActivity activity) {
		final GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapView))
				.getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap googleMap) {
						map[0] = googleMap;
					}
				});
		idle();
		return map[0];
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
