package com.braranix.android.maps.stuff;

/**
 * Interface to handle add button selections
 */
public interface AddLocationCallback {
	
	/**
	 * Handle selection of entered coordinates
	 */
	public void onSelectCoordinates();
	
	/**
	 * Handle selection of manual coordinates
	 */
	public void onSelectManualLocation();
	
	/**
	 * Handle selection of current co-ordinates
	 */
	public void onSelectCurrentLocation();
	
}
