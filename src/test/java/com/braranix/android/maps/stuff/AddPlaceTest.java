/*
 * Robolectric tests of the add-place flow started from ViewPlacesList. The new-place menu item
 * opens AddNewLocDialog. One choice opens NewLocationViewer, with or without MANUAL, and its
 * result comes back to the list and is named in NewLocationDialog; another choice opens
 * CoordsDialog. Each success ends with the place stored and NewLocationEditor started. The helpers
 * drive dialogs through ShadowDialog.getLatestDialog, so each step depends on the dialog just
 * opened being the latest one.
 */
package com.braranix.android.maps.stuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddPlaceTest {

	private ActivityController<ViewPlacesList> controller;
	private ViewPlacesList list;

	@Before
	public void openList() {
		// The location permission is granted before the list is built, so location calls from the
		// screens under test are allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The field is static and holds for every later test in the same process, so it is set
		// before the list is built.
		ViewPlacesList.COMPASS_WARNING_SHOWN = true;
		// setup() takes the list through create, start and resume, so its menu can be used at
		// once.
		controller = Robolectric.buildActivity(ViewPlacesList.class).setup();
		list = controller.get();
	}

	/** New place in the list's menu, then one of AddNewLocDialog's choices. */
	private void choose(int choice) {
		Ui.menu(list, R.string.newPlaceButton);
		Dialog add = ShadowDialog.getLatestDialog();
		assertTrue(add instanceof AddNewLocDialog);
		add.findViewById(choice).performClick();
		Ui.idle();
		// Each choice must close the add dialog, or the next getLatestDialog could pick the wrong
		// dialog.
		assertFalse(add.isShowing());
	}

	/** The viewer that the choice started, as the list started it. */
	private ActivityController<NewLocationViewer> viewer(Intent started) {
		assertEquals(NewLocationViewer.class.getName(), started.getComponent().getClassName());
		// Built from the exact intent the list started, so extras such as MANUAL and NO_NETWORK
		// reach the viewer's onCreate.
		return Robolectric.buildActivity(NewLocationViewer.class, started).setup();
	}

	/** The viewer's result back in the list, then a name in NewLocationDialog. */
	private void returnAndName(Intent started, Activity viewer, String name) {
		// Hands the viewer's own result code and intent to the list, just as the framework would
		// on finishing.
		shadowOf(list).receiveResult(started, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		Ui.idle();
		name(name);
	}

	private Dialog name(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NewLocationDialog);
		((EditText) dialog.findViewById(R.id.locTitle)).setText(name);
		dialog.findViewById(R.id.okButton).performClick();
		Ui.idle();
		// The dialog is returned so a caller can check it stays open after a refused name.
		return dialog;
	}

	/** The editor opens on the new place, and the list shows it once it is back. */
	private void assertStoredAndEditorOpened(String name, double latitude, double longitude) {
		Intent editor = shadowOf(list).getNextStartedActivity();
		assertEquals(NewLocationEditor.class.getName(), editor.getComponent().getClassName());
		assertEquals(name, editor.getStringExtra("description"));
		List<Place> places = Ui.stored();
		// The newest place is the last one, since stored places are read back in insertion order.
		Place place = places.get(places.size() - 1);
		assertEquals(editor.getLongExtra("_id", -1), (long) place.getId());
		assertEquals(name, place.getDesc());
		assertEquals(latitude, place.getLatitude(), 1e-9);
		assertEquals(longitude, place.getLongitude(), 1e-9);
		// The list is taken through stop and restart before its rows are read, so the check covers
		// what it shows on returning from the editor.
		controller.pause().stop().restart().start().resume();
		assertEquals(name, Ui.rows(list.getListView()).get(places.size() - 1));
	}

	@Test
	public void currentFix_isNamedStoredAndOpenedInTheEditor() {
		choose(R.id.currentChoice);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertFalse(started.hasExtra(ViewPlacesList.MANUAL));
		NewLocationViewer viewer = viewer(started).get();

		viewer.findViewById(R.id.doneButton).performClick();
		// With no fix yet there is no marker, so the button only toasts and the viewer keeps
		// running.
		assertEquals("Waiting for a location fix", ShadowToast.getTextOfLatestToast());
		assertFalse(viewer.isFinishing());

		Ui.fix(51.5, -0.12, 40);
		Ui.fix(51.501, -0.121, 15);
		List<Marker> markers = Ui.map(viewer).getMarkers();
		// Two fixes still give one marker, because placeMarker moves the existing one; its
		// latitude and the signal text follow the later fix.
		assertEquals(1, markers.size());
		assertEquals("Here", markers.get(0).getTitle());
		assertEquals(51.501, markers.get(0).getPosition().latitude, 0);
		assertEquals("GPS Signal: Best (< 20m)", ((TextView) viewer.findViewById(R.id.gpsInfo)).getText().toString());

		viewer.findViewById(R.id.doneButton).performClick();
		assertTrue(viewer.isFinishing());
		returnAndName(started, viewer, "Home");
		assertStoredAndEditorOpened("Home", 51.501, -0.121);

		// A second place the same way; Back from the viewer stores nothing.
		choose(R.id.currentChoice);
		started = shadowOf(list).getNextStartedActivity();
		ActivityController<NewLocationViewer> back = viewer(started);
		// Leaving by Back never sets a result, so the default RESULT_CANCELED is what the list
		// gets, and nothing is added.
		back.get().onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back.get()).getResultCode());
		shadowOf(list).receiveResult(started, Activity.RESULT_CANCELED, null);
		assertEquals(1, Ui.stored().size());
	}

	@Test
	public void pointPickedOnTheMap_markerStaysAtTheCentre() {
		choose(R.id.manualChoice);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertTrue(started.hasExtra(ViewPlacesList.MANUAL));
		NewLocationViewer viewer = viewer(started).get();
		GoogleMap map = Ui.map(viewer);

		Ui.fix(51.5, -0.12, 40);
		// The first fix in manual mode still recentres the map, because no marker exists yet.
		assertEquals(51.5, map.getCameraPosition().target.latitude, 0);
		// The user pans the map; later fixes leave the map where the user put it.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.8584, 2.2945), 17));
		Ui.fix(51.6, -0.13, 15);
		assertEquals(1, map.getMarkers().size());
		assertEquals(48.8584, map.getMarkers().get(0).getPosition().latitude, 0);
		assertEquals(2.2945, map.getMarkers().get(0).getPosition().longitude, 0);

		viewer.findViewById(R.id.doneButton).performClick();
		returnAndName(started, viewer, "Tower");
		assertStoredAndEditorOpened("Tower", 48.8584, 2.2945);
	}

	@Test
	public void noNetwork_viewerShowsTheNetworkAlert_andTheFixStillWorks() {
		ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the list adds NO_NETWORK to the viewer's intent.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		choose(R.id.currentChoice);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertTrue(started.hasExtra(ViewPlacesList.NO_NETWORK));
		NewLocationViewer viewer = viewer(started).get();

		// The alert comes from the viewer's onCreate, yet the fix and the result still work
		// afterwards.
		assertEquals("Internet unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		Ui.fix(51.5, -0.12, 40);
		viewer.findViewById(R.id.doneButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
	}

	@Test
	public void typedCoordinates_areStoredAtOnce() {
		// This path skips the viewer and the name dialog, because CoordsDialog takes the name and
		// the coordinates together.
		choose(R.id.coordsChoice);
		coords("Harbour", "-33.8568", "151.2153");
		assertStoredAndEditorOpened("Harbour", -33.8568, 151.2153);
	}

	@Test
	public void refusals_nameDialog_coordsDialog_andCancel() {
		// The stored "Home" is what makes the later name "Home" a duplicate.
		Ui.store("Home", 1, 2);
		choose(R.id.coordsChoice);
		Dialog coords = ShadowDialog.getLatestDialog();
		// Each row is name, latitude, longitude and expected toast. A blank name, text or an empty
		// field, latitude beyond ±90 and longitude beyond ±180 are each refused.
		String[][] refused = {
				{ " ", "1", "2", "Please enter valid name" },
				{ "Spot", "north", "2", "Please enter valid coordinates" },
				{ "Spot", "", "2", "Please enter valid coordinates" },
				{ "Spot", "90.5", "2", "Please enter valid latitude" },
				{ "Spot", "-91", "2", "Please enter valid latitude" },
				{ "Spot", "10", "180.01", "Please enter valid longitude" },
				{ "Spot", "10", "-181", "Please enter valid longitude" } };
		for (String[] input : refused) {
			coords(input[0], input[1], input[2]);
			assertEquals(input[3], ShadowToast.getTextOfLatestToast());
			// A refusal must keep the dialog open, so the same dialog is reused for the next row.
			assertTrue(coords.isShowing());
		}
		coords.findViewById(R.id.cancelButton).performClick();
		assertFalse(coords.isShowing());

		choose(R.id.currentChoice);
		Intent started = shadowOf(list).getNextStartedActivity();
		NewLocationViewer viewer = viewer(started).get();
		Ui.fix(51.5, -0.12, 40);
		viewer.findViewById(R.id.doneButton).performClick();
		shadowOf(list).receiveResult(started, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
		Ui.idle();
		// An empty name is refused first, then the duplicate "Home"; the dialog stays open through
		// both.
		Dialog named = name("");
		assertEquals("Please type a name", ShadowToast.getTextOfLatestToast());
		name("Home");
		assertEquals("Place already exists, please type a new name", ShadowToast.getTextOfLatestToast());
		assertTrue(named.isShowing());
		named.findViewById(R.id.cancelButton).performClick();
		assertFalse(named.isShowing());

		Ui.menu(list, R.string.newPlaceButton);
		Dialog add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.cancelButton).performClick();
		assertFalse(add.isShowing());
		// Cancelling the add dialog starts nothing, and the store still holds only the first
		// "Home".
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(1, Ui.stored().size());
	}

	/**
	 * Fills all three fields of the latest dialog, which must be a CoordsDialog, then presses
	 * done.
	 */
	private void coords(String name, String latitude, String longitude) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CoordsDialog);
		((EditText) dialog.findViewById(R.id.placename)).setText(name);
		((EditText) dialog.findViewById(R.id.latitude)).setText(latitude);
		((EditText) dialog.findViewById(R.id.longitude)).setText(longitude);
		dialog.findViewById(R.id.doneButton).performClick();
		Ui.idle();
	}
}
