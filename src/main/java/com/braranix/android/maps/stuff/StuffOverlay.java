/*
 * Shows a set of markers and, when one is tapped, pops up a short toast with that item's title.
 * Items are kept in a list that backs createItem and size, and populate runs after each add so the
 * map sees the new marker.
 */
package com.braranix.android.maps.stuff;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class StuffOverlay extends ItemizedOverlay  {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Drawable marker = null;
	private Context context;

	public StuffOverlay(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
		
		this.context = context;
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
	  String title = mOverlays.get(i).getTitle();
	  Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
	  
	  // Returning true marks the tap as handled.
	  return (true);
	};
}
