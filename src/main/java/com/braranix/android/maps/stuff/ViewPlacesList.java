/*
 * Lists the saved places from a database cursor and routes the user to the map, augmented, editor
 * and import/export actions. The list is built in updateDisplay, while placeList holds a separate
 * copy of all places. That copy decides whether the header is shown and whether the map and
 * augmented views may open, so both must be refreshed after any insert or delete. New coordinates
 * arrive from NewLocationViewer's result or from CoordsDialog and are held in latUsed/longUsed
 * until onNewLocation inserts them. A row tap stores placeSelected and opens MenuDialog, which
 * reports the chosen action back through onMenuSelection.
 */
package com.braranix.android.maps.stuff;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.braranix.android.maps.stuff.augmented.AugmentedActivity;
import com.braranix.android.maps.stuff.augmented.MultiAugmentedActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewPlacesList extends ListActivity implements MenuDialogCallback, NewLocationCallback, DialogInterface.OnCancelListener {

    private static final String TAG = "ViewPlacesList";

    public static final String MANUAL = "manual";
    public static final String NO_NETWORK = "no_network";

    /**
     * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on these same
     * values.
     */
    private static final int LOCATION_DIALOG = 20;

    private static final int MENU_DIALOG = 21;
    private static final int ADD_NEW_LOC_DIALOG = 22;
    private static final int ADD_COORDS_DIALOG = 24;

    /**
     * Item ids do not follow display order: NEW_LOC_ID is Menu.FIRST but AUGMENTED is FIRST + 1
     * while it is shown third.
     */
    private static final int VIEW_AUGMENTED_ID = Menu.FIRST + 1;
    private static final int NEW_LOC_ID = Menu.FIRST;
    private static final int VIEW_MAP_ID = Menu.FIRST + 2;
    private static final int ABOUT_ID = Menu.FIRST + 3;
    private static final int LOAD_DATA_ID = Menu.FIRST + 4;
    private static final int SAVE_DATA_ID = Menu.FIRST + 5;

    /**
     * Request code for NewLocationViewer; onActivityResult reads coordinates only when the result
     * carries this code.
     */
    static final int INTENT_NEW_LOC = 1;

    /**
     * Coordinates waiting to be saved; onActivityResult and setUpCoordsLocation fill them, and
     * onNewLocation reads them when it inserts the row.
     */
    private double latUsed;
    private double longUsed;

    private StuffDbAdapter mDbHelper;
    private NewLocationDialog mLocDialog;
    private MenuDialog mMenuDialog;
    private CoordsDialog mCoordsDialog;

    /**
     * Place of the last tapped row, read by the menu dialog setup and by every onMenuSelection
     * branch.
     */
    private Place placeSelected = null;

    LinearLayout listHeader;

    ArrayList<String> descList;

    Toast toast;

    /**
     * Static, so the list hint toast appears once per process rather than once per activity
     * instance.
     */
    static boolean shownToast;

    private AddNewLocDialog addLocDialog;

    List<Place> placeList;

    /**
     * Editor for default preferences, kept as a field so the calibration dialog's click handler
     * can store the warning date.
     */
    SharedPreferences.Editor editor;
    String pattern = "yyyy-MM-dd";
    /**
     * Dates are compared as yyyy-MM-dd strings, so the once-a-day check works on calendar days,
     * not 24-hour spans.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
    final String KEY_LAST_WARNING = "KEY_LAST_WARNING";

    /**
     * Set in onCreate from the compass feature check and read by both augmented-view entry points.
     */
    public static boolean HAS_COMPASS;
    
    /**
     * Static flag that stops either compass dialog from showing again in this process once its
     * button is pressed.
     */
    public static boolean COMPASS_WARNING_SHOWN = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.main_color_light)));
        }

        setContentView(R.layout.places_list);

        // A null MyPlaces.nullIndicator is taken to mean shared state is not set up, so the
        // rear-camera flag is computed and MyPlaces.init runs; onResume repeats the same check.
        if (MyPlaces.nullIndicator == null) {
            MyPlaces.hasRearCamera = StuffUtils.checkCameraHardware(this, android.os.Build.VERSION.SDK_INT);
            MyPlaces.init(this);
        }

        listHeader = (LinearLayout) this.findViewById(R.id.listHeader);

        mDbHelper = new StuffDbAdapter(this);
        // The adapter stays open until onDestroy closes it, and every database call in this class
        // runs in between.
        mDbHelper.open();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        
        // placeList must be filled before the hint toast check below, which only shows the toast
        // when at least one place exists.
        updatePlaceList();
        updateDisplay();

        if (placeList != null && placeList.size() > 0) {
            if (!ViewPlacesList.shownToast) {
                toast = Toast.makeText(this, R.string.listInfo, Toast.LENGTH_SHORT);
                ViewPlacesList.shownToast = true;
                toast.show();
            }
        }

        String today = simpleDateFormat.format(new Date());
        // Null when no warning date has been stored yet, which leaves showWarning true.
        String dateOfLastWarning = preferences.getString(KEY_LAST_WARNING, null);

        // The warning is shown at most once a day
        boolean showWarning = true;

        if (dateOfLastWarning != null) {
            if (dateOfLastWarning.equals(today)) {
                showWarning = false;
            }
        }

        ViewPlacesList.HAS_COMPASS = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);

        if (showWarning && !COMPASS_WARNING_SHOWN) {
                        
            // Only the calibration branch stores today's date. The no-compass dialog sets just the
            // static flag, so it can appear again after the process restarts, even on the same
            // day.
            if (!ViewPlacesList.HAS_COMPASS) {

                AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
                alertbox.setTitle(R.string.alert_compass_title);
                alertbox.setMessage(R.string.alert_compass_text);
                alertbox.setPositiveButton(R.string.alert_compass_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        COMPASS_WARNING_SHOWN = true;
                    }
                });

                alertbox.show();

            } else {

                AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
                alertbox.setTitle(R.string.alert_calibrate_title);
                alertbox.setMessage(R.string.alert_calibrate_text);
                alertbox.setPositiveButton(R.string.alert_calibrate_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        COMPASS_WARNING_SHOWN = true;
                        // today is effectively final, so the listener can capture it; the stored
                        // value is what the date check above compares against on the next start.
                        editor.putString(KEY_LAST_WARNING, today);
                        editor.commit();
                    }
                });
                alertbox.show();
            }
        }

    }

    /**
     * Cancels the hint toast if one was made, so it does not stay on screen over the menu dialog
     * or options menu.
     */
    private void checkToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Reloads the list that drives header visibility and the map/augmented checks; the visible
     * rows come separately from updateDisplay's cursor.
     */
    private void updatePlaceList() {
        placeList = mDbHelper.fetchAllPlaces();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if ((resultCode == RESULT_OK) && (requestCode == INTENT_NEW_LOC)) {
            // The extras are read through toString and parsed, so this works whether they were
            // stored as numbers or strings; a missing key would throw here.
            double lat = Double.parseDouble(intent.getExtras().get("latitude").toString());
            double longi = Double.parseDouble(intent.getExtras().get("longitude").toString());

            latUsed = lat;
            longUsed = longi;

            // The coordinates must be stored before the dialog opens, because its confirm path
            // ends in onNewLocation, which reads latUsed/longUsed.
            showDialog(LOCATION_DIALOG);

        }

    }

    private void updateDisplay() {
        // startManagingCursor hands this cursor's lifecycle to the activity, so it is not closed
        // here.
        Cursor stuffListCursor = mDbHelper.fetchAllStuffLocations();
        startManagingCursor(stuffListCursor);

        // Binds the cursor's description column to the R.id.desc view of each stuff_row.
        String[] from = new String[] { "description" };
        int[] to = new int[] { R.id.desc };

        @SuppressWarnings("deprecation")
        SimpleCursorAdapter notes = new SimpleCursorAdapter(this, R.layout.stuff_row, stuffListCursor, from, to);
        setListAdapter(notes);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The list id is the row id from the cursor, so it is passed straight to the database
        // lookup.
        placeSelected = mDbHelper.fetchStuffPlace(id);
        checkToast();
        showDialog(MENU_DIALOG);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDbHelper.close();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (MyPlaces.nullIndicator == null) {
            MyPlaces.hasRearCamera = StuffUtils.checkCameraHardware(this, android.os.Build.VERSION.SDK_INT);
            MyPlaces.init(this);
        }

        updateSeperator();
    }

    void updateSeperator() {
        // Null or empty lists map to 0 and hide the header; any other size falls to default. For
        // example, three places give 3, so the header is visible.
        switch (placeList == null ? 0 : placeList.size() > 0 ? placeList.size() : 0) {
        case 0: {
            listHeader.setVisibility(View.GONE);
            break;
        }
        default: {
            listHeader.setVisibility(View.VISIBLE);
            break;
        }
        }

    }

    /**
     * Managed dialogs are created once per id and then reused, so per-show state is reset in
     * onPrepareDialog rather than here.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;
        switch (id) {

        case MENU_DIALOG: {
            // With no selected place, no menu dialog is built for this id.
            if (placeSelected == null) {
                dialog = null;
            } else {
                mMenuDialog = new MenuDialog(this, R.style.CustomDialogTheme, this);
                mMenuDialog.setOnCancelListener(this);
                dialog = mMenuDialog;
            }

            break;
        }

        case LOCATION_DIALOG: {
            mLocDialog = new NewLocationDialog(this, R.style.CustomDialogTheme, this);
            mLocDialog.setOnCancelListener(this);
            dialog = mLocDialog;
            break;
        }

        case ADD_NEW_LOC_DIALOG: {

            addLocDialog = new AddNewLocDialog(this, R.style.CustomDialogTheme, new AddLocationCallback() {

                @Override
                public void onSelectCurrentLocation() {
                    // The result returns to onActivityResult under INTENT_NEW_LOC; NO_NETWORK is
                    // added only when no connected network is found.
                    boolean haveConnectedNetwork = StuffUtils.isNetworkAvailable(ViewPlacesList.this);
                    Intent intent = new Intent(ViewPlacesList.this, NewLocationViewer.class);

                    if (!haveConnectedNetwork) {
                        intent.putExtra(NO_NETWORK, "true");
                    }
                    startActivityForResult(intent, INTENT_NEW_LOC);
                }

                @Override
                public void onSelectManualLocation() {
                    boolean haveConnectedNetwork = StuffUtils.isNetworkAvailable(ViewPlacesList.this);
                    Intent intent = new Intent(ViewPlacesList.this, NewLocationViewer.class);
                    // Same launch as the current-location path, with the MANUAL extra added so the
                    // viewer runs in manual mode.
                    intent.putExtra(MANUAL, "true");

                    if (!haveConnectedNetwork) {
                        intent.putExtra(NO_NETWORK, "true");
                    }
                    startActivityForResult(intent, INTENT_NEW_LOC);
                }

                @Override
                public void onSelectCoordinates() {
                    // Opens the coordinate entry dialog, whose callback skips NewLocationViewer
                    // and calls setUpCoordsLocation directly.
                    showDialog(ADD_COORDS_DIALOG);
                }

            });
            dialog = addLocDialog;
            break;
        }

        case ADD_COORDS_DIALOG: {
            mCoordsDialog = new CoordsDialog(this, R.style.CustomDialogTheme, new AddCordsCallback() {

                @Override
                public void onCoordsSelected(String title, double lat, double lon) {
                    setUpCoordsLocation(title, lat, lon);
                }
            });
            dialog = mCoordsDialog;
            break;
        }

        default: {
            dialog = null;
        }

        }

        return dialog;

    }

    /**
     * Runs before every display of a cached dialog, clearing or rebinding what the previous
     * showing left behind.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        if (id == MENU_DIALOG) {
            // The menu dialog object is reused, so it must be pointed at the newly tapped place
            // each time.
            mMenuDialog.setMPlace(placeSelected);
            mMenuDialog.setupDialog();
        }

        if (id == LOCATION_DIALOG) {
            // Clears the title typed last time so a new location starts with an empty name.
            mLocDialog.setTitleText("");
            mLocDialog.setTitle(R.string.dialog_title);
            mLocDialog.showInput();
        }

        if (id == ADD_COORDS_DIALOG) {
            mCoordsDialog.clearData();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // getItem(n) below relies on items being added in this order, so index n is always the
        // item just added.
        boolean result = super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, NEW_LOC_ID, 0, R.string.newPlaceButton);
        menu.getItem(0).setIcon(android.R.drawable.ic_menu_add);

        menu.add(Menu.NONE, VIEW_MAP_ID, 1, R.string.viewPlacesMapButton);
        menu.getItem(1).setIcon(android.R.drawable.ic_menu_compass);

        menu.add(Menu.NONE, VIEW_AUGMENTED_ID, 2, R.string.viewAugmentedButton);
        menu.getItem(2).setIcon(android.R.drawable.ic_menu_view);

        menu.add(Menu.NONE, SAVE_DATA_ID, 3, R.string.saveDataButton);
        menu.getItem(3).setIcon(android.R.drawable.ic_menu_save);

        menu.add(Menu.NONE, LOAD_DATA_ID, 4, R.string.loadDataButton);
        menu.getItem(4).setIcon(android.R.drawable.ic_menu_upload);

        menu.add(Menu.NONE, ABOUT_ID, 5, R.string.infoButton);
        menu.getItem(5).setIcon(android.R.drawable.ic_menu_info_details);

        return result;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Hides the hint toast when the options menu opens; returning true lets the menu show.
        checkToast();
        super.onMenuOpened(featureId, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        case NEW_LOC_ID:
            doNewLocation();
            return true;

        case ABOUT_ID:
            Intent i = new Intent(this, MyPlacesInfo.class);
            startActivity(i);
            return true;

        case VIEW_AUGMENTED_ID:

            // Needs at least one saved place, then both a rear camera and a compass; otherwise a
            // toast or an explanation dialog is shown.
            if (placeList != null && placeList.size() > 0) {

                if (MyPlaces.hasRearCamera && ViewPlacesList.HAS_COMPASS) {
                    i = new Intent(this, MultiAugmentedActivity.class);
                    startActivity(i);

                } else {
                    StuffUtils.makeDialog(ViewPlacesList.this, getString(R.string.no_ar_text));
                }

            } else {
                Toast.makeText(this, "No saved places to show!", Toast.LENGTH_SHORT).show();
            }

            return true;

        case VIEW_MAP_ID:
            // Network is checked before the empty-list check, so with no network the alert shows
            // even when there are no places.
            if (StuffUtils.isNetworkAvailable(this)) {

                if (placeList != null && placeList.size() > 0) {
                    i = new Intent(this, ViewPlacesMap.class);
                    startActivity(i);
                } else {
                    Toast.makeText(this, "No saved places to show!", Toast.LENGTH_SHORT).show();
                }

            } else {
                StuffUtils.displayNetworkAlert(this);
            }

            return true;

        case LOAD_DATA_ID: {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.load_data_dialog_title);
            alert.setMessage(R.string.load_data_dialog_desc);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    // A null return is treated as a read failure and an empty list as nothing to
                    // import.
                    List<Place> list = StuffUtils.loadExternalData();

                    if (list == null) {
                        Toast.makeText(ViewPlacesList.this, "Error: Could not load data from SD Card", Toast.LENGTH_SHORT).show();
                    } else if (list.size() == 0) {
                        Toast.makeText(ViewPlacesList.this, "No saved places to load", Toast.LENGTH_SHORT).show();

                    } else {
                        try {

                            for (int x = 0; x < list.size(); x++) {

                                Place place = list.get(x);

                                // Make sure name doesn't already exist ... if
                                // it does, append "_"
                                if (mDbHelper.titleExists(place.getDesc())) {
                                    place.setDesc("_" + place.getDesc());
                                }

                                long placeID = mDbHelper.createStuffLocation(place.getDesc(), place.getLatitude(),
                                        place.getLongitude());

                                // Notes are stored only when non-empty, as a second write keyed by
                                // the id just created.
                                if (place.getNotes() != null && !place.getNotes().equals("")) {
                                    mDbHelper.addNotes(placeID, place.getNotes());
                                }
                            }

                            // All three refreshes are needed: the cursor for the rows, placeList
                            // for the checks, and the header for visibility.
                            updatePlaceList();
                            updateDisplay();
                            updateSeperator();

                            // The count is the size of the loaded list, including entries whose
                            // title got an underscore.
                            Toast.makeText(ViewPlacesList.this, list.size() + " places loaded from SD Card", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            // Any exception in the loop ends it here with an error toast; rows
                            // inserted before the failure are not removed by this code.
                            Toast.makeText(ViewPlacesList.this, "Error loading places from SD Card", Toast.LENGTH_SHORT).show();
                        }

                    }

                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });

            alert.show();
            return true;
        }

        case SAVE_DATA_ID: {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.save_data_dialog_title);
            alert.setMessage(R.string.save_data_dialog_desc);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    // Exports a fresh database read, not placeList, so it includes every stored
                    // place.
                    boolean success = StuffUtils.saveDataExternal(mDbHelper.fetchAllPlaces());

                    if (!success) {
                        Toast.makeText(ViewPlacesList.this, "Error: Could not save data to SD Card", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ViewPlacesList.this, "Data saved to SD Card", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });

            alert.show();
            return true;
        }

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Reuses the same insert path as the dialog flow by setting the pending coordinates and
     * calling onNewLocation with the entered title.
     */
    private void setUpCoordsLocation(String title, double lat, double lon) {
        Log.w(TAG, "NEW COORDS: " + title + " : " + lat + " : " + lon);

        latUsed = lat;
        longUsed = lon;

        onNewLocation(title);
    }

    private void doNewLocation() {
        showDialog(ADD_NEW_LOC_DIALOG);
    }

    @Override
    public void onMenuSelection(int item) {

        switch (item) {

        case 0:

            boolean haveConnectedNetwork = StuffUtils.isNetworkAvailable(this);

            if (haveConnectedNetwork) {
                Intent i = new Intent(this, StuffViewer.class);
                i = StuffUtils.populateIntent(i, placeSelected);
                // Marks the viewer launch with the _RELATIVE flag; this path needs a connected
                // network.
                i.putExtra("_RELATIVE", true);
                startActivity(i);
            } else {
                StuffUtils.displayNetworkAlert(this);
            }

            break;

        case 1:

            // Same hardware rule as the options menu: both a rear camera and a compass are
            // required.
            if (MyPlaces.hasRearCamera && ViewPlacesList.HAS_COMPASS) {
                Intent i = new Intent(this, AugmentedActivity.class);
                i = StuffUtils.populateIntent(i, placeSelected);
                startActivity(i);

            } else {
                StuffUtils.makeDialog(ViewPlacesList.this, getString(R.string.no_ar_text));
            }

            break;

        case 2:
            Intent i2 = new Intent(this, NewLocationEditor.class);
            i2 = StuffUtils.populateIntent(i2, placeSelected);
            startActivity(i2);
            break;

        case 3:

            // Inserts the place's title into the localized delete prompt.
            String desc = String.format(getString(R.string.dialogDel_desc), placeSelected.getDesc());

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.dialogDel_title);
            alert.setMessage(desc);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Deletes by the stored place id, then reloads the cursor, the place list and
                    // the header so all three reflect the removal.
                    mDbHelper.deleteStuffLocation(placeSelected.getId());
                    updateDisplay();
                    updatePlaceList();
                    updateSeperator();
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });
            alert.show();
        }

        // The menu dialog closes after every choice, including before a delete confirmation is
        // answered.
        mMenuDialog.dismiss();

    }

    /**
     * Opens the editor for a row just inserted, passing its id and title so details can be added.
     */
    private void addPlaceDetails(long id, String title) {
        Intent i = new Intent(this, NewLocationEditor.class);
        i.putExtra("_id", id);
        i.putExtra("description", title);
        startActivity(i);
    }

    @Override
    public void displayToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

    }

    /**
     * Lets the new-location dialog reject a title already stored in the database.
     */
    @Override
    public boolean locationExists(String title) {
        return mDbHelper.titleExists(title);
    }

    @Override
    public void onNewLocation(String title) {

        // A negative id is treated as a failed insert; otherwise the editor opens and placeList is
        // reloaded.
        long id = mDbHelper.createStuffLocation(title, latUsed, longUsed);

        if (id < 0) {
            Toast.makeText(this, "Error adding location", Toast.LENGTH_LONG).show();
        } else {
            addPlaceDetails(id, title);
            updatePlaceList();
        }

    }

    /**
     * Registered for the menu and new-location dialogs; cancelling them needs no cleanup, so
     * nothing runs.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
