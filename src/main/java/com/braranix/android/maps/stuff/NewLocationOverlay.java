/*
 * Lets the user pick a spot by moving the map under a single marker. While adjustment is allowed,
 * each move or lift of a touch replaces the marker list with one item at the current map centre,
 * and a move also raises the mapMoved flag, which only setMapMoved clears.
 */
package com.braranix.android.maps.stuff;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class NewLocationOverlay extends ItemizedOverlay  {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	
	private boolean mapMoved = false;
	private boolean allowMapAdjustment = false; //when true, touches move the single marker to the map centre
	
	private Context context;

	public NewLocationOverlay(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
		
		this.context = context;
	}
	
	/**
	 * populate must follow each change to the list so the overlay rereads size and createItem.
	 */
	public void addOverlay(OverlayItem overlay) {
	    mOverlays.add(overlay);
	    populate();
	}
	
	@Override
	protected OverlayItem createItem(int i) {
	  return mOverlays.get(i);
	}
	
	@Override
	public int size() {
	  return mOverlays.size();
	}
	
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		if(isAllowMapAdjustment()){	
			if(event.getAction() == MotionEvent.ACTION_MOVE){
				setMapMoved(true);
			}
			
			if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE){
				GeoPoint point = mapView.getMapCenter();
				
				OverlayItem overlay = new OverlayItem(point, "Here", "");
				
				// A new list rather than an added item keeps exactly one marker on the map.
				mOverlays = new ArrayList<OverlayItem>();
				
				addOverlay(overlay);
			}
		}
		
		// Returning false leaves the event to the map, so it still pans while the marker follows
		// the centre.
		return(false);
	}

	public boolean isMapMoved() {
		return mapMoved;
	}

	public void setMapMoved(boolean mapMoved) {
		this.mapMoved = mapMoved;
	}

	public boolean isAllowMapAdjustment() {
		return allowMapAdjustment;
	}

	public void setAllowMapAdjustment(boolean allowMapAdjustment) {
		this.allowMapAdjustment = allowMapAdjustment;
	}	
}
