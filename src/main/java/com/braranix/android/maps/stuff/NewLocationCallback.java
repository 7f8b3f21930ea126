/*
 * Lets a naming dialog show messages, check duplicates and report titles.
 */
package com.braranix.android.maps.stuff;

public interface NewLocationCallback {
	
	void displayToast(String message);
	
	boolean locationExists(String title);

	void onNewLocation(String title);
}
