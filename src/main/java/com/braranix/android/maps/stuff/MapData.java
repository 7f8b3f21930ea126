/*
 * Holds lookup tables for location accuracy labels and map zoom selection, and picks a zoom level
 * that fits a latitude and longitude span. The zoom methods scan mapWidths and mapDepths together,
 * from the narrowest span to the widest. They return the zoomLevels entry one step after the first
 * index where both spans fit, which zooms out one level. The two max helpers report how far a list
 * of places extends from a centre value.
 */
package com.braranix.android.maps.stuff;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class MapData {

	private static final String TAG = "MapData";
	
	/**
	 * ACCURACRY_LEVELS and ACCURACY_TEXTS are parallel arrays, with each index describing the same
	 * level in metres.
	 */
	public static int [] ACCURACRY_LEVELS = new int [] {
		1000, // 1
		500, // 2
		100, // 3
		50, // 4
		20, // 5
	};
	
	public static String [] ACCURACY_TEXTS = new String [] {
		"Bad (< 1000m)", // 1
		"Poor (< 500m)", // 2
		"Ok (< 100m)", // 3
		"Good (< 50m)", // 4
		"Best (< 20m)", // 5
	};
	
	
	/**
	 * mapWidths and mapDepths each have 19 entries, aligned by index with zoomLevels. Higher
	 * indices hold wider spans.
	 */
	private static final double [] mapWidths = {
		0.00164, // 18
		0.00311, // 17
		0.00640, // 16
		0.01267, // 15
		
		0.02665, // 14
		0.05330, // 13
		0.10300, // 12
		0.20840, // 11
		
		0.40790, // 10
		0.78415, // 9
		1.53534, // 8
		3.25750, // 7
		
		6.36110, // 6
		12.78800, // 5
		24.74100, // 4
		52.65000, // 3
		
		104.85000, // 2
		211.99200, // 1
		303.75000 // 0
	};

	private static final double [] mapDepths = {
		0.001409, // 18
		0.002679, // 17
		0.005374, // 16
		0.010182, // 15
		
		0.022375, // 14
		0.042005, // 13
		0.089127, // 12
		0.173140, // 11
		
		0.356500, // 10
		0.711400, // 9
		1.399000, // 8
		2.729000, // 7
		
		5.639220, // 6
		11.275700, // 5
		22.586000, // 4
		45.941000, // 3
		
		90.914000, // 2
		150.834000, // 1
		169.900000 // 0
	};

	private static final double [] clickBounds = {
		0.001409, // 18
		0.002679, // 17
		0.005374, // 16
		0.010182, // 15

		0.022375, // 14
		0.042005, // 13
		0.089127, // 12
		0.173140, // 11

		0.356500, // 10
		0.711400, // 9
		1.399000, // 8
		2.729000, // 7

		5.639220, // 6
		11.275700, // 5
		22.586000, // 4
		45.941000, // 3

		90.914000, // 2
		150.834000, // 1
		169.900000 // 0
	};
	
	/**
	 * Index i maps to zoom 19 − i.
	 */
	private static final int [] zoomLevels = {
		19, // 0
		18, // 1
		17, // 2
		16, // 3
		
		15, // 4
		14, // 5
		13, // 6
		12, // 7
		
		11, // 8
		10, // 9
		9, // 10
		8, // 11
		
		7, // 12
		6, // 13
		5, // 14
		4, // 15
		
		3, // 16
		2, // 17
		1 // 18
	};
	
	public static int getOptimumZoomLevel(LatLng from, LatLng to) {
		double lat01 = from.latitude;
		double lng01 = from.longitude;
		
		double lat02 = to.latitude;
		double lng02 = to.longitude;
		
		double deltaLat = Math.abs(lat01 - lat02);
		double deltaLng = Math.abs(lng01 - lng02);
		
		// Example with both deltas 0.002: index 0 fails (0.002 ≥ 0.00082) and index 1 fails (0.002
		// ≥ 0.001555). Index 2 passes (0.002 < 0.0032 and 0.002 < 0.005374), so the method returns
		// zoomLevels[3], which is 16.
		for (int i = 0; i < 19; i++) {
			boolean b1 = deltaLat < (mapWidths[i]/2);
			boolean b2 = deltaLng < (mapDepths[i]);
			if (b1 && b2) {
				
				// Zoom out one level
				if (i<zoomLevels.length-1)
					return zoomLevels[i+1];
				else
					return zoomLevels[i];
			}
		}
		
		// A span too wide for every entry falls back to zoom 1.
		return zoomLevels[18];
	}

	public static int getOptimumZoomLevelByInt(double deltaLat, double deltaLng) {
		
		for (int i = 0; i < 19; i++) {
			// The spans are scaled up first, so for equal deltas this picks the same zoom as
			// getOptimumZoomLevel or a wider one.
			boolean b1 = (deltaLat*1.5) < (mapWidths[i]/2);
			boolean b2 = (deltaLng*2) < (mapDepths[i]);
			if (b1 && b2) {
				
				// Zoom out one level
				if (i<zoomLevels.length-1)
					return zoomLevels[i+1];
				else
					return zoomLevels[i];
			}
		}
		
		return zoomLevels[18];
	}

	public static double getMaxLatitudeFromCenter(double centre, List<Place> places) {
		double max = 0D;
		for (Place p : places) {
			// The offset is not made absolute, so only places north of the centre count. An empty
			// list, or one lying entirely south, gives 0.
			double delta = p.getLatitude() - centre;
			if (delta > max) {
				max = delta;
			}
		}
		return max;
	}
	
	public static double getMaxLongitudeFromCenter(double centre, List<Place> places) {
		double max = 0D;
		for (Place p : places) {
			// The absolute offset counts places on either side, and an empty list gives 0.
			double delta = Math.abs(p.getLongitude() - centre);
			if (delta > max) {
				max = delta;
			}
		}
		return max;
	}
	
}
