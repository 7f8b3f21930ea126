/*
 * Checks ViewPlacesList itself: its rows and header for stored places, the hint toast and the
 * daily calibration or compass alert, deleting through the place menu, and saving to and loading
 * from locationData.dat in the myAugReality folder of external storage. The file holds one place
 * per line, tab separated as name, latitude, longitude and optional notes. The save and load tests
 * pin that format from both sides.
 */
package com.braranix.android.maps.stuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacesListTest {

	/**
	 * Read when the test object is made, before the save test moves the external storage
	 * directory, so it keeps pointing at the first location.
	 */
	private final File dataDir = new File(Environment.getExternalStorageDirectory(), "myAugReality");

	private ViewPlacesList open() {
		return Robolectric.buildActivity(ViewPlacesList.class).setup().get();
	}

	@Test
	public void listShowsStoredPlaces_headerHint_andCalibrationAlertOnceADay() {
		Ui.freshProcess(true, false);
		Ui.store("Home", 51.5, -0.12);
		Ui.store("Work", 51.6, -0.2);
		ViewPlacesList list = open();

		// Rows follow the stored order.
		assertEquals(Arrays.asList("Home", "Work"), Ui.rows(list.getListView()));
		assertEquals(View.VISIBLE, list.findViewById(R.id.listHeader).getVisibility());
		assertEquals(list.getString(R.string.listInfo), ShadowToast.getTextOfLatestToast());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.alert_calibrate_title), shadowOf(alert).getTitle());
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		// The positive answer records today's date as yyyy-MM-dd under KEY_LAST_WARNING, and the
		// second start below then shows no alert.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				PreferenceManager.getDefaultSharedPreferences(list).getString("KEY_LAST_WARNING", null));

		// Another start on the same day: neither the hint nor the alert again.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		// Clearing the static flag leaves only the stored date to hold back the alert.
		ViewPlacesList.COMPASS_WARNING_SHOWN = false;
		open();
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void emptyList_hidesHeader_noCompassAlertStoresNothing() {
		Ui.freshProcess(false, false);
		ViewPlacesList list = open();

		// With no rows the header is GONE and no hint toast appears.
		assertEquals(View.GONE, list.findViewById(R.id.listHeader).getVisibility());
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(list.getString(R.string.alert_compass_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		// Answering the compass alert records no date, unlike the calibration alert.
		assertNull(PreferenceManager.getDefaultSharedPreferences(list).getString("KEY_LAST_WARNING", null));
	}

	@Test
	public void tapOpensPlaceMenu_deleteConfirmedRemovesPlaceAndHidesHeader() {
		Ui.freshProcess(false, false);
		Ui.store("Home", 51.5, -0.12);
		ViewPlacesList list = open();
		ListView rows = list.getListView();

		shadowOf(rows).performItemClick(0);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof MenuDialog);
		assertEquals("Home - options", shadowOf(menu).getTitle());
		MenuView entries = menu.findViewById(R.id.menuView);
		// Delete is entry 3, the last; the other tests use entries 0, 1 and 2.
		assertEquals(Arrays.asList("View relative", "Augmented view", "Details", "Delete"), Ui.rows(entries));

		shadowOf(entries).performItemClick(3);
		// The menu closes before asking, and the question names the place.
		assertFalse(menu.isShowing());
		assertEquals(String.format(list.getString(R.string.dialogDel_desc), "Home"), Ui.alertMessage());
		// Declining keeps the place.
		Ui.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, Ui.stored().size());

		shadowOf(rows).performItemClick(0);
		shadowOf((MenuView) ShadowDialog.getLatestDialog().findViewById(R.id.menuView)).performItemClick(3);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Collections.emptyList(), Ui.stored());
		// Storage and the shown rows are both empty, and the header hides again.
		assertEquals(Collections.emptyList(), Ui.rows(rows));
		assertEquals(View.GONE, list.findViewById(R.id.listHeader).getVisibility());
	}

	@Test
	public void saveWritesEveryPlaceToTheFile_orReportsStorageThatIsNotThere() throws IOException {
		Ui.store("Home", 51.5, -0.12);
		// The returned value is passed to addNotes as Work's key.
		long work = Ui.store("Work", 51.6, -0.2);
		ViewPlacesList list = open();
		StuffDbAdapter db = new StuffDbAdapter(list).open();
		db.addNotes(work, "Desk by the window");

		Ui.menu(list, R.string.saveDataButton);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);

		assertEquals("Data saved to SD Card", ShadowToast.getTextOfLatestToast());
		// Lines are joined by \n with no trailing newline; notes are a fourth field only when a
		// place has some, so Home's line ends at its longitude.
		assertEquals("Home\t51.5\t-0.12\nWork\t51.6\t-0.2\tDesk by the window",
				new String(Files.readAllBytes(new File(dataDir, "locationData.dat").toPath()), StandardCharsets.UTF_8));

		// Storage that is not there: the folder cannot be made, and the save is reported as failed.
		ShadowEnvironment.setExternalStorageDirectory(new File(dataDir, "unmounted/sdcard").toPath());
		Ui.menu(list, R.string.saveDataButton);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		// The failure is reported by a toast, not thrown.
		assertEquals("Error: Could not save data to SD Card", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadAddsThePlacesInTheFile_prefixingNamesThatExist() throws IOException {
		ViewPlacesList list = open();
		// The middle line has only two fields and is skipped; the last line repeats Home.
		write("Home\t51.5\t-0.12\n" + "too short\t1\n" + "Home\t51.6\t-0.2\tDesk by the window");

		Ui.menu(list, R.string.loadDataButton);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);

		// The count covers only the two lines taken.
		assertEquals("2 places loaded from SD Card", ShadowToast.getTextOfLatestToast());
		// A name already present gets a leading underscore instead of replacing the place or being
		// skipped.
		assertEquals(Arrays.asList("Home", "_Home"), Ui.rows(list.getListView()));
		assertEquals(View.VISIBLE, list.findViewById(R.id.listHeader).getVisibility());
		List<Place> places = Ui.stored();
		assertEquals(51.5, places.get(0).getLatitude(), 0);
		assertEquals(-0.12, places.get(0).getLongitude(), 0);
		// A line without a fourth field leaves the notes null, not empty.
		assertNull(places.get(0).getNotes());
		assertEquals("Desk by the window", places.get(1).getNotes());
	}

	@Test
	public void loadRefusals_noFolder_noFile_emptyFile_notANumber() throws IOException {
		ViewPlacesList list = open();
		Ui.menu(list, R.string.loadDataButton);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		// With no folder at all, the load reports nothing to load.
		assertEquals("No saved places to load", ShadowToast.getTextOfLatestToast());

		assertTrue(dataDir.mkdirs());
		Ui.menu(list, R.string.loadDataButton);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		// A folder without the file is an error, unlike a missing folder.
		assertEquals("Error: Could not load data from SD Card", ShadowToast.getTextOfLatestToast());

		write("");
		Ui.menu(list, R.string.loadDataButton);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		// An empty file reports nothing to load and adds no place.
		assertEquals("No saved places to load", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), Ui.stored());

		write("Home\tnorth\twest");
		Ui.menu(list, R.string.loadDataButton);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		// A coordinate that is not a number fails the load, and no place is added.
		assertEquals("Error: Could not load data from SD Card", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), Ui.stored());
	}

	@Test
	public void aboutOpensTheInfoScreen_itsButtonClosesIt() {
		ViewPlacesList list = open();
		Ui.menu(list, R.string.infoButton);
		assertEquals(MyPlacesInfo.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// Built on its own, without the list's intent.
		MyPlacesInfo info = Robolectric.buildActivity(MyPlacesInfo.class).setup().get();
		info.findViewById(R.id.splashButton).performClick();
		assertTrue(info.isFinishing());
	}

	private void write(String text) throws IOException {
		// The mkdirs result is ignored, so this works whether or not the folder already exists.
		dataDir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dataDir, "locationData.dat"));
		out.write(text.getBytes(StandardCharsets.UTF_8));
		// The text is written exactly as given, with no trailing newline added.
		out.close();
	}
}
