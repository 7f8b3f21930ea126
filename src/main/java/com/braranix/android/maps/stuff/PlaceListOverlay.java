/*
 * Draws the saved places as markers whose titles are place ids, and asks the ViewPlacesMap
 * activity to show details for a tapped one. A touch-down first asks the activity to remove open
 * details; if that closed something, taps in the same gesture are ignored.
 */
package com.braranix.android.maps.stuff;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.Date;

public class PlaceListOverlay extends ItemizedOverlay  {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Drawable marker = null;
	private boolean turnedOff;
	private Date touchTime = new Date();
	private int markerTapped = -1;
	private ViewPlacesMap context;

	public PlaceListOverlay(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
		
		// The context must be a ViewPlacesMap, or this cast throws ClassCastException.
		this.context = (ViewPlacesMap) context;
		marker = marker;
	}
	
	public void addOverlay(OverlayItem overlay) {
	    mOverlays.add(overlay);
	    populate();
	}
	
	public void setMarker(Drawable marker){
		this.marker = marker;
	}
	
	@Override
	protected OverlayItem createItem(int i) {
	  return mOverlays.get(i);
	}
	
	@Override
	public int size() {
	  return mOverlays.size();
	}
	
	@Override
	protected boolean onTap(int i) {
		if(turnedOff == false){
			// Records the tapped marker's index; the title of that item is passed as the place id.
			markerTapped = i;
			
			String id = mOverlays.get(i).getTitle();
			context.displayDetails(id);			
		}
		
	  return(false);
	}
	
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		// a touch closes open details; taps are ignored if something was closed
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			turnedOff = false;
			// The result of removeDetails decides whether the following onTap opens details.
			turnedOff = context.removeDetails();
		}
		
		//return false to continue
		return(false);
	}
}
