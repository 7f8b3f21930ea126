/*
 * Drives NewLocationEditor the way a user reaching it from the place list would: each test opens
 * Home's details from the list's place menu, then changes its notes, name or picture through the
 * editor's dialogs and buttons. The checks read both the editor's views and Ui.stored(), whose
 * entry 0 is Home, so each change is seen on screen and in storage. Pictures pass through
 * PictureStore, registered under MediaStore's authority, so inserting a picture and reading it
 * back stay in memory.
 */
package com.braranix.android.maps.stuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	private ViewPlacesList list;
	private NewLocationEditor editor;

	@Before
	public void openHomeFromItsMenu() {
		// Must run before any picture is inserted: PictureStore then answers MediaStore URIs,
		// giving each insert a numbered URI whose written bytes can be read back.
		Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY);
		Ui.store("Home", 51.5, -0.12);
		Ui.store("Work", 51.6, -0.2);
		// A static flag, set before the list is built; being static, its value also carries into
		// later tests run in the same process.
		ViewPlacesList.COMPASS_WARNING_SHOWN = true;
		list = Robolectric.buildActivity(ViewPlacesList.class).setup().get();
		editor = reopen();
	}

	/** The place menu's details entry, as the list opens it. */
	private NewLocationEditor reopen() {
		Intent details = Ui.placeMenu(list, 0, 2);
		// Checked first, so a change in the menu's entry order fails here by naming the wrong
		// screen rather than later on a missing view.
		assertEquals(NewLocationEditor.class.getName(), details.getComponent().getClassName());
		return Robolectric.buildActivity(NewLocationEditor.class, details).setup().get();
	}

	private String text(int id) {
		return ((TextView) editor.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the field of the latest dialog and clicks the given button. The dialog is returned
	 * because isShowing afterwards tells the outcome: false when the input was taken and the
	 * dialog closed, true when it was refused and stayed open.
	 */
	private Dialog type(String text, int field, int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(field)).setText(text);
		dialog.findViewById(button).performClick();
		Ui.idle();
		return dialog;
	}

	private void editNotes(String notes, int button) {
		long now = SystemClock.uptimeMillis();
		// The notes dialog is opened by a raw ACTION_DOWN touch at (1, 1) on the notes field
		// rather than by a click.
		editor.findViewById(R.id.placeNotes).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NotesDialog);
		// The dialog must open filled with the notes currently shown.
		assertEquals(text(R.id.placeNotes), ((EditText) dialog.findViewById(R.id.notesText)).getText().toString());
		// OK and Cancel must both close the dialog; only the text checks afterwards tell them
		// apart.
		assertFalse(type(notes, R.id.notesText, button).isShowing());
	}

	private void assertPictureShown() {
		assertEquals(View.VISIBLE, editor.findViewById(R.id.placeImage).getVisibility());
		// INVISIBLE rather than GONE, so the instruction keeps its space while the picture shows.
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.imageInst).getVisibility());
	}

	@Test
	public void notes_areStoredAndShown() {
		// Before any picture is chosen, the imageInst view is visible.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.imageInst).getVisibility());
		editNotes("Key under the mat", R.id.okButton);
		assertEquals("Key under the mat", text(R.id.placeNotes));
		editNotes("Blue door", R.id.okButton);
		// Cancel discards the typed text: both the field and the stored notes keep the last value
		// accepted with OK.
		editNotes("Never stored", R.id.cancelButton);
		assertEquals("Blue door", text(R.id.placeNotes));
		assertEquals("Blue door", Ui.stored().get(0).getNotes());
	}

	@Test
	public void rename_keepsTheSameName_refusesEmptyAndStoredNames_storesANewOne() {
		ShadowToast.reset();
		editor.findViewById(R.id.editButton).performClick();
		assertEquals("Home", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.locTitle)).getText().toString());
		// Keeping the current name is accepted without a toast, so it does not clash with itself.
		assertFalse(type("Home", R.id.locTitle, R.id.okButton).isShowing());
		assertEquals(0, ShadowToast.shownToastCount());

		editor.findViewById(R.id.editButton).performClick();
		// The refusal leaves the same dialog open and latest, so the next two type calls reuse it.
		type("", R.id.locTitle, R.id.okButton);
		assertEquals("Please type a name", ShadowToast.getTextOfLatestToast());
		// Another stored place's name is refused, and the dialog stays open.
		assertTrue(type("Work", R.id.locTitle, R.id.okButton).isShowing());
		assertEquals("Place already exists, please type a new name", ShadowToast.getTextOfLatestToast());
		// A free name closes the dialog and updates both the title view and the stored
		// description.
		assertFalse(type("Cottage", R.id.locTitle, R.id.okButton).isShowing());
		assertEquals("Cottage", text(R.id.placeTitle));
		assertEquals("Cottage", Ui.stored().get(0).getDesc());

		// The new name is the place's own now: the dialog offers it, and keeping it is no clash.
		editor.findViewById(R.id.editButton).performClick();
		assertEquals("Cottage", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.locTitle)).getText().toString());
		ShadowToast.reset();
		assertFalse(type("Cottage", R.id.locTitle, R.id.okButton).isShowing());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void pictureFromAFile_isStoredAndShown() throws IOException {
		// PictureStore hands out a new numbered URI for the insert; the PNG written to it is what
		// the editor later reads.
		Uri picked = Ui.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		OutputStream out = Ui.app().getContentResolver().openOutputStream(picked);
		picture(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		editor.findViewById(R.id.addFilePicButton).performClick();
		Intent picker = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
		// The picker's result carries the chosen URI as its data, and the check below expects it
		// stored unchanged.
		shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));

		assertEquals(picked.toString(), Ui.stored().get(0).getContentUri());
		assertPictureShown();
	}

	@Test
	public void photoFromTheCamera_goesIntoMediaStore_isStoredAndShown() {
		editor.findViewById(R.id.addNewPicButton).performClick();
		Intent camera = shadowOf(editor).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera answers with a bitmap in the "data" extra, not a URI, yet the check below
		// expects a MediaStore image URI to be stored.
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.RED)));

		String stored = Ui.stored().get(0).getContentUri();
		// PictureStore appends a counter to the insert URI, so the stored value is the image URI
		// plus "/" and a number; the message shows the value when the check fails.
		assertTrue(stored, stored.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
		assertPictureShown();
	}

	@Test
	public void save_closes_andTheStoredValuesShowWhenOpenedAgain() {
		editNotes("Blue door", R.id.okButton);
		editor.findViewById(R.id.addNewPicButton).performClick();
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", picture(Color.RED)));
		editor.findViewById(R.id.saveButton).performClick();
		// Saving finishes the editor; reopening builds a new one from the list, so the checks
		// below read what was kept, not the old views.
		assertTrue(editor.isFinishing());

		editor = reopen();
		assertEquals("Home", text(R.id.placeTitle));
		assertEquals("Blue door", text(R.id.placeNotes));
		assertPictureShown();
	}

	/**
	 * A 40 by 30 bitmap filled with a single colour, enough to give the editor real image bytes to
	 * store.
	 */
	private static Bitmap picture(int colour) {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		return bitmap;
	}
}
