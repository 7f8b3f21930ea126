/*
 * Exercises the map screens end to end. StuffViewer, opened from a place's menu, marks Home,
 * reports distance and GPS accuracy, turns a compass needle and moves its camera as fixes improve.
 * ViewPlacesMap, opened from the list's menu, marks every place. The tests also check the list's
 * refusals when there is no place, compass or network, and that each location view gets through
 * setup and pause without the fine location permission. Home sits 0.1 degrees north of USER_LAT,
 * USER_LNG, and the expected distances and camera targets follow from that offset.
 */
package com.braranix.android.maps.stuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.braranix.android.maps.stuff.augmented.AugmentedActivity;
import com.braranix.android.maps.stuff.augmented.MultiAugmentedActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapViewsTest {

	/** Home lies 0.1 degrees due north of where the fixes put the user. */
	private static final double USER_LAT = 51.5, USER_LNG = -0.12;

	/**
	 * The first flag says whether the device has a compass and the second a camera, as the
	 * refusals test shows; both are passed on before the list is built.
	 */
	private ViewPlacesList list(boolean compass, boolean camera) {
		Ui.freshProcess(compass, camera);
		ViewPlacesList.COMPASS_WARNING_SHOWN = true;
		return Robolectric.buildActivity(ViewPlacesList.class).setup().get();
	}

	/** StuffViewer from Home's menu (entry 0), as the list starts it. */
	private ActivityController<StuffViewer> relativeView(boolean compass) {
		Ui.store("Home", USER_LAT + 0.1, USER_LNG);
		Intent started = Ui.placeMenu(list(compass, true), 0, 0);
		assertEquals(StuffViewer.class.getName(), started.getComponent().getClassName());
		// The list marks this start as the relative view with the _RELATIVE extra.
		assertTrue(started.getBooleanExtra("_RELATIVE", false));
		// The controller is returned, not the activity, so a test can recreate it.
		return Robolectric.buildActivity(StuffViewer.class, started).setup();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The compass needle's drawn end, relative to the dial's centre. */
	private static float[] needle(StuffViewer viewer) {
		List<ShadowCanvas.LinePaintHistoryEvent> lines = Ui.lines(viewer.findViewById(R.id.compassView));
		// The last line drawn on the compass view is taken as the needle, so earlier draws are
		// ignored.
		ShadowCanvas.LinePaintHistoryEvent line = lines.get(lines.size() - 1);
		// Subtracting the start gives the needle's vector; for {-29, -50} the length is sqrt(29² +
		// 50²) ≈ 57.8 and the tilt is atan(29 / 50) ≈ 30.1 degrees.
		return new float[] { line.stopX - line.startX, line.stopY - line.startY };
	}

	private static void assertCamera(double latitude, double longitude, float zoom, GoogleMap map) {
		CameraPosition camera = map.getCameraPosition();
		assertEquals(latitude, camera.target.latitude, 1e-9);
		assertEquals(longitude, camera.target.longitude, 1e-9);
		// The zoom must match exactly, while the target allows 1e-9 degrees for floating rounding.
		assertEquals(zoom, camera.zoom, 0);
	}

	@Test
	public void relativeView_marker_distance_camera_needle_andMenu() {
		Sensor rotation = Ui.sensors(Sensor.TYPE_ROTATION_VECTOR)[0];
		StuffViewer viewer = relativeView(true).get();
		GoogleMap map = Ui.map(viewer);
		Marker home = map.getMarkers().get(0);
		assertEquals("Home", home.getTitle());
		assertEquals(USER_LAT + 0.1, home.getPosition().latitude, 0);
		// Before any fix only this text is set, since the distance needs the user's position.
		assertEquals("Fixing location...", text(viewer, R.id.maptext));

		Ui.fix(USER_LAT, USER_LNG, 40);
		assertEquals("Distance to 'Home'", text(viewer, R.id.maptext));
		// 0.1 degrees of latitude is about 11.13 km, a tenth of the 111.32 km per degree that
		// RulesTest checks for StuffUtils.getDistance.
		assertEquals("6.90 Miles (11.13 Km)", text(viewer, R.id.distancetext));
		assertEquals("GPS Signal: Good (< 50m)", text(viewer, R.id.gpsInfo));
		assertEquals("Location fixed", ShadowToast.getTextOfLatestToast());
		// Centred between the two, at MapData's zoom for a 0.1 degree span.
		assertCamera(USER_LAT + 0.05, USER_LNG, 11, map);

		// Heading 30.5 degrees (the rotation vector of a turn about the vertical axis): Home,
		// straight ahead at 0 degrees, is 30 to the left, which the needle shows as -120 after
		// the code's 90 degree offset: 58 px at -30 degrees from the vertical.
		Ui.sense(rotation, 0, 0, (float) Math.sin(Math.toRadians(-30.5 / 2)));
		assertEquals(Arrays.toString(new float[] { -29, -50 }), Arrays.toString(needle(viewer)));

		// The toggle flips between satellite and normal, so two presses return to the start.
		Ui.menu(viewer, R.string.menu_toggle);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		Ui.menu(viewer, R.string.menu_toggle);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
		Ui.menu(viewer, R.string.viewAugmentedButton);
		Intent augmented = shadowOf(viewer).getNextStartedActivity();
		assertEquals(AugmentedActivity.class.getName(), augmented.getComponent().getClassName());
		// The augmented view gets the place's name in the description extra.
		assertEquals("Home", augmented.getStringExtra("description"));
	}

	@Test
	public void relativeView_needleFollowsAccelerometerAndMagnetometerWithoutARotationSensor() {
		Sensor[] sensors = Ui.sensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
		StuffViewer viewer = relativeView(true).get();

		// Lying flat, the field's horizontal part turned to a heading of 30.5 degrees.
		Ui.sense(sensors[0], 0, 0, 9.81f);
		// A horizontal field of 30 units rotated 30.5 degrees off the y axis, with a vertical part
		// of -40; with gravity straight along z, this must give the same needle as the rotation
		// vector test.
		Ui.sense(sensors[1], (float) -Math.sin(Math.toRadians(30.5)) * 30, (float) Math.cos(Math.toRadians(30.5)) * 30, -40);
		assertEquals(Arrays.toString(new float[] { -29, -50 }), Arrays.toString(needle(viewer)));
	}

	@Test
	public void relativeView_cameraMovesOnlyAsAccuracyImproves_accuracyTexts() {
		StuffViewer viewer = relativeView(false).get();
		GoogleMap map = Ui.map(viewer);

		Ui.fix(USER_LAT, USER_LNG, 1500);
		assertEquals("GPS Signal: Bad (< 1000m)", text(viewer, R.id.gpsInfo));
		Ui.fix(USER_LAT, USER_LNG, 800);
		assertEquals("GPS Signal: Bad (< 1000m)", text(viewer, R.id.gpsInfo));
		assertCamera(0, 0, 2, map); // neither is better than the lowest level
		Ui.fix(USER_LAT, USER_LNG, 300);
		assertEquals("GPS Signal: Poor (< 500m)", text(viewer, R.id.gpsInfo));
		// 300 m is the first fix accurate enough to move the camera, which centres between the
		// user and Home, 0.1 degrees apart.
		assertCamera(USER_LAT + 0.05, USER_LNG, 11, map);
		Ui.fix(USER_LAT + 0.02, USER_LNG, 400);
		assertCamera(USER_LAT + 0.05, USER_LNG, 11, map); // worse: the camera stays
		Ui.fix(USER_LAT + 0.06, USER_LNG, 75);
		assertEquals("GPS Signal: Ok (< 100m)", text(viewer, R.id.gpsInfo));
		// At 75 m the user is 0.06 north, so the midpoint to Home at 0.1 is 0.08, and the narrower
		// span gives zoom 12.
		assertCamera(USER_LAT + 0.08, USER_LNG, 12, map);
		Ui.fix(USER_LAT + 0.08, USER_LNG, 10);
		assertEquals("GPS Signal: Best (< 20m)", text(viewer, R.id.gpsInfo));
		// At 10 m the user is 0.08 north: midpoint 0.09, span 0.02, zoom 13.
		assertCamera(USER_LAT + 0.09, USER_LNG, 13, map);
		Ui.fix(USER_LAT, USER_LNG, 5);
		assertCamera(USER_LAT + 0.09, USER_LNG, 13, map); // the best level is reached: no more moves
	}

	@Test
	public void relativeView_keepsItsPlaceWhenTheScreenTurns() {
		ActivityController<StuffViewer> controller = relativeView(false);
		// recreate tears the activity down and builds a new one from the same intent, as a screen
		// turn does.
		controller.recreate();
		StuffViewer turned = controller.get();
		assertEquals("Home", Ui.map(turned).getMarkers().get(0).getTitle());
		Ui.fix(USER_LAT, USER_LNG, 40);
		assertEquals("Distance to 'Home'", text(turned, R.id.maptext));
		assertEquals("6.90 Miles (11.13 Km)", text(turned, R.id.distancetext));
	}

	@Test
	public void allPlaces_markers_cameraFitsThePlaces_menu() {
		// Home lies 0.0005 north, and Work 0.03 south and 0.01 west, so the offsets from the user
		// differ on each axis.
		Ui.store("Home", USER_LAT + 0.0005, USER_LNG);
		Ui.store("Work", USER_LAT - 0.03, USER_LNG - 0.01);
		ViewPlacesList list = list(true, true);
		Ui.menu(list, R.string.viewPlacesMapButton);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(ViewPlacesMap.class.getName(), started.getComponent().getClassName());
		ViewPlacesMap all = Robolectric.buildActivity(ViewPlacesMap.class, started).setup().get();
		GoogleMap map = Ui.map(all);
		assertEquals("Home", map.getMarkers().get(0).getTitle());
		assertEquals("Work", map.getMarkers().get(1).getTitle());
		assertEquals(USER_LAT - 0.03, map.getMarkers().get(1).getPosition().latitude, 0);

		// The largest offsets from the user: 0.0005 north (south is not counted), 0.01 west.
		Ui.fix(USER_LAT, USER_LNG, 40);
		// The camera centres on the user, not on the places, with a zoom set from the north and
		// east-west offsets.
		assertCamera(USER_LAT, USER_LNG, 14, map);

		Ui.menu(all, R.string.menu_toggle);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		Ui.menu(all, R.string.viewAugmentedButton);
		assertEquals(MultiAugmentedActivity.class.getName(),
				shadowOf(all).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusals_noNetwork_noPlaces_noCameraOrCompass() {
		// With no stored place, both menu entries answer with the same toast.
		ViewPlacesList empty = list(false, true);
		Ui.menu(empty, R.string.viewPlacesMapButton);
		assertEquals("No saved places to show!", ShadowToast.getTextOfLatestToast());
		Ui.menu(empty, R.string.viewAugmentedButton);
		assertEquals("No saved places to show!", ShadowToast.getTextOfLatestToast());

		// A camera but no compass: no augmented view.
		Ui.store("Home", 1, 2);
		// A new list is built so that it shows the place stored just above.
		ViewPlacesList list = Robolectric.buildActivity(ViewPlacesList.class).setup().get();
		Ui.menu(list, R.string.viewAugmentedButton);
		assertEquals(list.getString(R.string.no_ar_text), Ui.alertMessage());
		// The place menu's entry 1 is refused with the same alert.
		Ui.placeMenu(list, 0, 1);
		assertEquals(list.getString(R.string.no_ar_text), Ui.alertMessage());

		// With no active network, both map entries must show the Internet alert; resetting first
		// makes the latest dialog the one just shown.
		shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowAlertDialog.reset();
		Ui.menu(list, R.string.viewPlacesMapButton);
		assertEquals("Internet unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.reset();
		// No activity starts for the relative view, so the helper's result is null.
		assertNull(Ui.placeMenu(list, 0, 0));
		assertEquals("Internet unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void withoutLocationPermission_eachViewThatAsksForFixesOpensAndPauses() {
		Ui.sensors(Sensor.TYPE_ROTATION_VECTOR);
		Ui.store("Home", USER_LAT + 0.1, USER_LNG);
		ViewPlacesList list = list(true, true);
		// Denied after the list is built, so only the views started below lack the permission.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

		// Each view goes through create, start, resume and pause, and the test passes as long as
		// none of them throws.
		Robolectric.buildActivity(StuffViewer.class, Ui.placeMenu(list, 0, 0)).setup().pause();
		Robolectric.buildActivity(AugmentedActivity.class, Ui.placeMenu(list, 0, 1)).setup().pause();
		Ui.menu(list, R.string.viewPlacesMapButton);
		Robolectric.buildActivity(ViewPlacesMap.class, shadowOf(list).getNextStartedActivity()).setup().pause();
		Ui.menu(list, R.string.viewAugmentedButton);
		Robolectric.buildActivity(MultiAugmentedActivity.class, shadowOf(list).getNextStartedActivity()).setup().pause();
		Robolectric.buildActivity(NewLocationViewer.class).setup().pause();
	}
}
