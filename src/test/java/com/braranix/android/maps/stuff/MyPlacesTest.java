/*
 * Checks MyPlaces' start-up permission gate. On start it requests the three ASKED permissions. A
 * result with one denial shows a toast, starts nothing and keeps the activity open, while a start
 * with all three already granted goes straight to ViewPlacesList and finishes.
 */
package com.braranix.android.maps.stuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPlacesTest {

	private static final String[] ASKED = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };

	@Test
	public void allGrantedOpensTheListAndCloses_oneDeniedStays() {
		ActivityController<MyPlaces> controller = Robolectric.buildActivity(MyPlaces.class).setup();
		MyPlaces activity = controller.get();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertEquals(MyPlaces.PERMISSION_ALL, request.requestCode);
		// Taking this intent off the queue lets the null check below see only what the denial
		// starts.
		shadow.getNextStartedActivity(); // the system's permission screen

		int[] oneDenied = { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
				PackageManager.PERMISSION_GRANTED };
		// The callback is called directly with the request's own code and permissions, in the
		// order requested.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, oneDenied);
		assertEquals("Sorry, these permissions are needed for the app to work!", ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivity());
		assertFalse(activity.isFinishing());

		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(ASKED);
		// Built after the grant, this instance is checked without any permission result being
		// delivered.
		MyPlaces again = Robolectric.buildActivity(MyPlaces.class).setup().get();
		assertEquals(ViewPlacesList.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
