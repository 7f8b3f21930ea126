package com.braranix.android.maps.stuff;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host adjustment, not app code. Robolectric's ShadowActivity replaces two platform behaviours
 * that the app relies on: its showDialog calls onPrepareDialog on a managed dialog whose onCreate
 * has not run, and only on its first showing; and its startManagingCursor only records the cursor,
 * so nothing requeries it when the activity restarts. This runs the platform's own methods instead.
 * Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class ShadowPlatformActivity extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(PlatformActivity.class, activity).showDialog(id, args);
	}

	@Implementation
	@Override
	protected void startManagingCursor(Cursor cursor) {
		reflector(PlatformActivity.class, activity).startManagingCursor(cursor);
	}

	@Implementation
	@Override
	protected void stopManagingCursor(Cursor cursor) {
		reflector(PlatformActivity.class, activity).stopManagingCursor(cursor);
	}

	@ForType(Activity.class)
	interface PlatformActivity {

		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void startManagingCursor(Cursor cursor);

		@Direct
		void stopManagingCursor(Cursor cursor);
	}
}
