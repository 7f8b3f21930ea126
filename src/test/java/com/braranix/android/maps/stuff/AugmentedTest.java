/*
 * Robolectric tests of the camera overlay screens. AugmentedActivity shows one place and
 * MultiAugmentedActivity shows every stored place. Each test stores two places at known offsets
 * from a fixed user position and opens the screen from the list. It fires the preview's surface
 * callbacks by hand and feeds a fix and a rotation reading. It then checks the overlay's drawn
 * lines, the detail views, the menu's map switch, and the release of location, sensors and camera
 * on pause.
 */
package com.braranix.android.maps.stuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranix.android.maps.stuff.augmented.AugmentedActivity;
import com.braranix.android.maps.stuff.augmented.MultiAugmentedActivity;
import com.braranix.android.maps.stuff.augmented.Preview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AugmentedTest {

	/**
	 * Every fix in these tests is at this point, so the distances noted beside the stored places
	 * hold.
	 */
	private static final double USER_LAT = 51.5, USER_LNG = -0.12;

	private Sensor rotation;
	private ViewPlacesList list;

	@Before
	public void deviceWithCameraAndCompass() {
		// The rotation-vector sensor, which faceWest feeds.
		rotation = Ui.sensors(Sensor.TYPE_ROTATION_VECTOR)[0];
		Ui.store("Home", USER_LAT + 0.0001, USER_LNG); // 11 m due north
		Ui.store("Work", USER_LAT, USER_LNG + 0.1); // 6.9 km due east
		Ui.freshProcess(true, true);
		// Static, so it is set again before each list is built.
		ViewPlacesList.COMPASS_WARNING_SHOWN = true;
		list = Robolectric.buildActivity(ViewPlacesList.class).setup().get();
	}

	/** Heading 265.5 degrees: with the code's 90 degree offset, due north is 5 degrees right. */
	private void faceWest() {
		// The rotation vector's z part is sin(angle/2) for a turn about the vertical axis, here
		// 94.5 degrees with x and y zero, so the device lies level.
		Ui.sense(rotation, 0, 0, (float) Math.sin(Math.toRadians(94.5 / 2)));
	}

	private static SurfaceHolder surface(Activity activity) {
		// Robolectric's fake holder never creates a surface itself, so every registered callback,
		// Preview's among them, is told by hand. That is what opens the camera.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((Preview) activity.findViewById(R.id.cameraView)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return holder;
	}

	private static void surfaceGone(SurfaceHolder holder) {
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	private static ShadowCamera camera(Activity activity) {
		// Reads Preview's private camera by its field name, so renaming mCamera breaks this
		// helper.
		return shadowOf((Camera) ReflectionHelpers.getField(activity.findViewById(R.id.cameraView), "mCamera"));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void assertLandscape(Activity activity) throws Exception {
		// Reads the orientation declared for the activity, not its current one.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation);
	}

	/** Leaving releases the location updates and the sensors, and closes the screen. */
	private static void assertReleasedOnLeaving(ActivityController<?> controller) {
		// A pause alone must finish the screen and drop both the GPS requests and every sensor
		// listener.
		controller.pause();
		assertTrue(controller.get().isFinishing());
		assertTrue(shadowOf((LocationManager) Ui.app().getSystemService(Context.LOCATION_SERVICE))
				.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		assertTrue(shadowOf((SensorManager) Ui.app().getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
	}

	@Test
	public void onePlace_preview_overlay_needle_menu_andRelease() throws Exception {
		Intent started = Ui.placeMenu(list, 0, 1);
		assertEquals(AugmentedActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<AugmentedActivity> controller = Robolectric.buildActivity(AugmentedActivity.class, started).setup();
		AugmentedActivity augmented = controller.get();
		assertLandscape(augmented);
		SurfaceHolder holder = surface(augmented);
		ShadowCamera camera = camera(augmented);
		assertTrue(camera.isPreviewing());
		assertTrue(camera.getPreviewDisplay() == holder);

		View overlay = augmented.findViewById(R.id.overlayView);
		FrameLayout frame = augmented.findViewById(R.id.ar_frame);
		// The place's detail view is the frame's last child.
		View detail = frame.getChildAt(frame.getChildCount() - 1);
		assertEquals("Home", text(detail.findViewById(R.id.detail_overlay_text1)));
		// Before any fix the distance label has no value.
		assertEquals("Distance:", text(detail.findViewById(R.id.detail_overlay_text2)));

		Ui.fix(USER_LAT, USER_LNG, 40);
		faceWest();
		List<ShadowCanvas.LinePaintHistoryEvent> lines = Ui.lines(overlay);
		// The place 11 m away is shown as "< 20m".
		assertEquals("Distance:  < 20m", text(detail.findViewById(R.id.detail_overlay_text2)));
		assertEquals("GPS Accuracy: Good (< 50m)", text(augmented.findViewById(R.id.gpsText)));
		// The dial's needle, 57 px at 5 degrees right of up; then the place's line, 5 degrees x
		// 10 px right of the centre line, with its details centred on it.
		ShadowCanvas.LinePaintHistoryEvent needle = lines.get(1), place = lines.get(2);
		// A 57 px needle at 5 degrees right of up: about 57 × sin 5° across and 57 × cos 5°
		// upward, negative because canvas y grows downward.
		assertEquals(5, needle.stopX - needle.startX, 0);
		assertEquals(-57, needle.stopY - needle.startY, 0);
		assertEquals(290, place.startX, 0);
		View container = detail.findViewById(R.id.detail_container);
		// The detail box's centre, its left margin plus half its width, sits on the place's line
		// at x = 290.
		assertEquals(290, ((LinearLayout.LayoutParams) container.getLayoutParams()).leftMargin + container.getWidth() / 2);

		Ui.menu(augmented, R.string.switchMapButton);
		Intent map = shadowOf(augmented).getNextStartedActivity();
		assertEquals(StuffViewer.class.getName(), map.getComponent().getClassName());
		assertEquals("Home", map.getStringExtra("description"));
		// The map switch passes the place's name and sets _RELATIVE to true.
		assertTrue(map.getBooleanExtra("_RELATIVE", false));

		assertReleasedOnLeaving(controller);
		// The camera is released only when the surface goes, after the pause.
		surfaceGone(holder);
		assertFalse(camera.isPreviewing());
		assertTrue(camera.isReleased());
	}

	@Test
	public void onePlace_keepsItsPlaceWhenTheScreenTurns() {
		ActivityController<AugmentedActivity> controller =
				Robolectric.buildActivity(AugmentedActivity.class, Ui.placeMenu(list, 0, 1)).setup();
		// recreate() destroys and rebuilds the activity as a screen turn would; the rebuilt screen
		// must still show the same place.
		controller.recreate();
		FrameLayout frame = controller.get().findViewById(R.id.ar_frame);
		assertEquals("Home", text(frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.detail_overlay_text1)));
	}

	@Test
	public void allPlaces_preview_aLineAndDistancePerPlace_menu_andRelease() throws Exception {
		Ui.menu(list, R.string.viewAugmentedButton);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(MultiAugmentedActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<MultiAugmentedActivity> controller = Robolectric.buildActivity(MultiAugmentedActivity.class, started).setup();
		MultiAugmentedActivity multi = controller.get();
		assertLandscape(multi);
		SurfaceHolder holder = surface(multi);
		ShadowCamera camera = camera(multi);
		assertTrue(camera.isPreviewing());

		FrameLayout frame = multi.findViewById(R.id.ar_frame);
		// One detail view per place, added in stored order, so Home is next to last and Work is
		// last.
		View home = frame.getChildAt(frame.getChildCount() - 2), work = frame.getChildAt(frame.getChildCount() - 1);
		assertEquals("Home", text(home.findViewById(R.id.detail_overlay_text1)));
		assertEquals("Work", text(work.findViewById(R.id.detail_overlay_text1)));

		Ui.fix(USER_LAT, USER_LNG, 10);
		faceWest();
		List<ShadowCanvas.LinePaintHistoryEvent> lines = Ui.lines(multi.findViewById(R.id.multiOverlayView));
		assertEquals("GPS Accuracy: Best (< 20m)", text(multi.findViewById(R.id.gpsText)));
		// Home, 5 degrees right: its needle, its line at 240 + 50 px and its distance. Work, 95
		// degrees right (950 px): only its needle, its details hidden.
		assertEquals(290, lines.get(2).startX, 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.detail_container).getVisibility());
		// The 11 m distance appears in kilometres with two decimals.
		assertEquals("0.01 Km", text(home.findViewById(R.id.detail_overlay_text2)));
		// Work is 95 degrees right, 950 px off the centre: it gets a needle but no line, and the
		// total is four lines.
		assertEquals(4, lines.size());
		// At 95 degrees the 57 px needle points almost straight right, so nearly all its length is
		// horizontal.
		assertEquals(57, lines.get(3).stopX - lines.get(3).startX, 0);
		assertEquals(View.INVISIBLE, work.findViewById(R.id.detail_container).getVisibility());

		Ui.menu(multi, R.string.switchMapButton);
		// This screen switches to the all-places map, not to StuffViewer.
		assertEquals(ViewPlacesMap.class.getName(), shadowOf(multi).getNextStartedActivity().getComponent().getClassName());

		assertReleasedOnLeaving(controller);
		surfaceGone(holder);
		assertTrue(camera.isReleased());
	}
}
