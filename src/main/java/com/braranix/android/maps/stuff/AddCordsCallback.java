/*
 * Callback receiving a place name plus latitude and longitude once chosen.
 */
package com.braranix.android.maps.stuff;

public interface AddCordsCallback {
	public void onCoordsSelected(String name,double latitude,double longitude);
}
