package com.braranix.android.maps.stuff;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * Starts the app in its host, Robolectric: launches MyPlaces, answers its permission request Allow
 * as a user would, opens the ViewPlacesList that MyPlaces starts, and prints the places it shows.
 * Not a test: run it with mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		MyPlaces launcher = Robolectric.buildActivity(MyPlaces.class).setup().get();
		ShadowActivity shadow = shadowOf(launcher);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		System.out.println("MyPlaces asks for " + Arrays.toString(request.requestedPermissions) + ": Allow");
		shadowOf(launcher.getApplication()).grantPermissions(request.requestedPermissions);
		int[] allowed = new int[request.requestedPermissions.length];
		Arrays.fill(allowed, PackageManager.PERMISSION_GRANTED);
		launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, allowed);

		Intent started = shadow.getNextStartedActivity();
		while (started != null && started.getComponent() == null) {
			started = shadow.getNextStartedActivity(); // the system's permission screen
		}
		System.out.println("MyPlaces started " + started.getComponent().getShortClassName()
				+ (launcher.isFinishing() ? " and closed" : ""));

		ListView list = Robolectric.buildActivity(ViewPlacesList.class, started).setup().get().getListView();
		ListAdapter rows = list.getAdapter();
		System.out.println("The places list shows " + rows.getCount() + " places" + (rows.getCount() > 0 ? ":" : "."));
		for (int i = 0; i < rows.getCount(); i++) {
			System.out.println("  " + ((TextView) rows.getView(i, null, list)).getText());
		}
	}
}
