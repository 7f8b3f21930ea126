package com.braranix.android.maps.stuff;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The device's picture store, for the tests: MediaStore's authority, each picture in memory. */
public class PictureStore extends ContentProvider {

	private int count;

	@Override
	public boolean onCreate() {
		return true;
	}

	/** A new picture: what is written to its URI can be read back from it. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri picture = Uri.withAppendedPath(uri, String.valueOf(++count));
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
		resolver.registerOutputStream(picture, bytes);
		resolver.registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(bytes.toByteArray()));
		return picture;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 1;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
