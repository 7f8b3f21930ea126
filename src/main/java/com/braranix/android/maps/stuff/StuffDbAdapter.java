/*
 * Wraps one SQLite table of places behind an open/close lifecycle. open() creates the helper and
 * gets a writable database, and the table is made on first use from DATABASE_CREATE. Insert,
 * delete and single-column updates work on the row id. Reads go through queries over COLUMNS, and
 * toPlace turns each row into a Place.
 */
package com.braranix.android.maps.stuff;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQLite store of saved places. open() must be called before any other method.
 */
public class StuffDbAdapter {

	/**
	 * The name _id lets the Cursor from fetchAllStuffLocations feed Android's CursorAdapter-based
	 * lists, which need that column.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_DESC = "description";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_NOTES = "notes";
	public static final String KEY_IMAGE = "imageUri";

	private static final String DATABASE_NAME = "stuff";
	private static final String DATABASE_TABLE = "places";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Description and both coordinates are NOT NULL, while notes and image may be NULL. That is
	 * why an insert sets only those three and the other two are filled later by update.
	 * AUTOINCREMENT keeps ids of deleted rows from being reused.
	 */
	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_DESC + " text not null, " + KEY_LATITUDE
			+ " real not null, " + KEY_LONGITUDE + " real not null, " + KEY_NOTES + " text, " + KEY_IMAGE
			+ " text);";

	/**
	 * Every query projects all six columns, because toPlace looks each one up by name and
	 * getColumnIndexOrThrow throws if one is absent.
	 */
	private static final String[] COLUMNS = { KEY_ROWID, KEY_DESC, KEY_LATITUDE, KEY_LONGITUDE, KEY_NOTES, KEY_IMAGE };

	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public StuffDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public StuffDbAdapter open() {
		mDbHelper = new DatabaseHelper(mCtx);
		// Opening also creates the table on the first run, through DatabaseHelper.onCreate.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Returns the new row's id, or -1 when the insert failed.
	 */
	public long createStuffLocation(String desc, double latitude, double longitude) {
		ContentValues values = new ContentValues();
		values.put(KEY_DESC, desc);
		values.put(KEY_LATITUDE, latitude);
		values.put(KEY_LONGITUDE, longitude);
		// Notes and image stay NULL until addNotes or addImage sets them.
		return mDb.insert(DATABASE_TABLE, null, values);
	}

	public boolean deleteStuffLocation(long rowId) {
		// True only when a row with this id was removed; an unknown id gives false.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=?", byId(rowId)) > 0;
	}

	/**
	 * All places, every column, in the order they were stored.
	 */
	public Cursor fetchAllStuffLocations() {
		return mDb.query(DATABASE_TABLE, COLUMNS, null, null, null, null, null);
	}

	public List<Place> fetchAllPlaces() {
		List<Place> places = new ArrayList<Place>();
		Cursor cursor = fetchAllStuffLocations();
		// moveToNext starts before the first row, so an empty table yields an empty list, not
		// null.
		while (cursor.moveToNext()) {
			places.add(toPlace(cursor));
		}
		cursor.close();
		return places;
	}

	/**
	 * Returns null when no place has this id.
	 */
	public Place fetchStuffPlace(long rowId) {
		Cursor cursor = mDb.query(DATABASE_TABLE, COLUMNS, KEY_ROWID + "=?", byId(rowId), null, null, null);
		Place place = cursor.moveToFirst() ? toPlace(cursor) : null;
		cursor.close();
		return place;
	}

	public boolean titleExists(String desc) {
		// An exact match with SQLite's default text comparison, so "home" and "Home" count as
		// different titles.
		Cursor cursor = mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID }, KEY_DESC + "=?", new String[] { desc },
				null, null, null);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	public boolean updateDesc(long rowId, String desc) {
		return update(rowId, KEY_DESC, desc);
	}

	public boolean addNotes(long rowId, String notes) {
		return update(rowId, KEY_NOTES, notes);
	}

	public boolean addImage(long rowId, String imageUri) {
		return update(rowId, KEY_IMAGE, imageUri);
	}

	/**
	 * Shared by the three setters; it returns false when no row has this id. A null value writes
	 * SQL NULL into the column.
	 */
	private boolean update(long rowId, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		return mDb.update(DATABASE_TABLE, values, KEY_ROWID + "=?", byId(rowId)) > 0;
	}

	/**
	 * Binds the id as a placeholder argument, e.g. 7 becomes {"7"} for "_id=?".
	 */
	private static String[] byId(long rowId) {
		return new String[] { String.valueOf(rowId) };
	}

	private static Place toPlace(Cursor cursor) {
		Place place = new Place();
		place.setId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ROWID)));
		place.setDesc(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC)));
		place.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LATITUDE)));
		place.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LONGITUDE)));
		// Notes and image can come back null, as their columns allow NULL.
		place.setNotes(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTES)));
		place.setContentUri(cursor.getString(cursor.getColumnIndexOrThrow(KEY_IMAGE)));
		return place;
	}
}
