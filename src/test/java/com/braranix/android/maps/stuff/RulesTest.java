/*
 * Pins the calculations the map views use, with hand-picked coordinates around the origin:
 * MapData's zoom levels and offsets from a centre, and StuffUtils' bearing and distance.
 */
package com.braranix.android.maps.stuff;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The rules that the map views rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static final LatLng ORIGIN = new LatLng(0, 0);

	/**
	 * A Place carrying only coordinates, which is enough for MapData's offset methods.
	 */
	private static Place at(double latitude, double longitude) {
		Place place = new Place();
		place.setLatitude(latitude);
		place.setLongitude(longitude);
		return place;
	}

	@Test
	public void zoom_fitsThePairOneLevelOut_orTheWholeWorld() {
		assertEquals(14, MapData.getOptimumZoomLevel(ORIGIN, new LatLng(0.01, 0.005)));
		// Two identical points give 18, the closest level tested, and the near whole-world span
		// gives 1.
		assertEquals(18, MapData.getOptimumZoomLevel(ORIGIN, ORIGIN));
		assertEquals(1, MapData.getOptimumZoomLevel(new LatLng(-80, -170), new LatLng(80, 170)));

		// The padded form for the all-places map.
		assertEquals(13, MapData.getOptimumZoomLevelByInt(0.01, 0));
		// As with the pair form, a zero span gives 18, while the 0.01 figure above gives 13, one
		// level out from the pair form's 14.
		assertEquals(18, MapData.getOptimumZoomLevelByInt(0, 0));
		assertEquals(1, MapData.getOptimumZoomLevelByInt(100, 100));
	}

	@Test
	public void offsetsFromTheCentre_northOnlyForLatitude_eitherSideForLongitude() {
		// Only places north of 10 count: 10.5 gives 0.5 and 10.2 gives 0.2, and 9, to the south,
		// is ignored.
		assertEquals(0.5, MapData.getMaxLatitudeFromCenter(10, Arrays.asList(at(10.5, 0), at(9, 0), at(10.2, 0))), 1e-9);
		// With every place south, the result is 0, not a negative offset.
		assertEquals(0, MapData.getMaxLatitudeFromCenter(10, Arrays.asList(at(9, 0), at(8, 0))), 0);
		// Both sides count: 7 is 3 west, which beats 12 at 2 east.
		assertEquals(3, MapData.getMaxLongitudeFromCenter(10, Arrays.asList(at(0, 11), at(0, 7), at(0, 12))), 1e-9);
		// An empty list gives 0.
		assertEquals(0, MapData.getMaxLongitudeFromCenter(10, Collections.<Place>emptyList()), 0);
	}

	@Test
	public void angle_onTheAxes_andInEachQuadrant() {
		// Bearings are in degrees, clockwise from north.
		assertEquals(0, StuffUtils.getAngle(ORIGIN, new LatLng(1, 0)));
		assertEquals(90, StuffUtils.getAngle(ORIGIN, new LatLng(0, 1)));
		assertEquals(180, StuffUtils.getAngle(ORIGIN, new LatLng(-1, 0)));
		assertEquals(270, StuffUtils.getAngle(ORIGIN, new LatLng(0, -1)));
		// Identical points give 0.
		assertEquals(0, StuffUtils.getAngle(ORIGIN, ORIGIN));

		// One degree each way: the legs are near equal, so each bearing is near the diagonal.
		assertEquals(45, StuffUtils.getAngle(ORIGIN, new LatLng(1, 1)), 1);
		assertEquals(135, StuffUtils.getAngle(ORIGIN, new LatLng(-1, 1)), 1);
		assertEquals(225, StuffUtils.getAngle(ORIGIN, new LatLng(-1, -1)), 1);
		assertEquals(315, StuffUtils.getAngle(ORIGIN, new LatLng(1, -1)), 1);
	}

	@Test
	public void distance_isInKilometres() {
		// One degree of longitude on the equator is 111.32 km, to within 0.01.
		assertEquals(111.32, StuffUtils.getDistance(ORIGIN, new LatLng(0, 1)), 0.01);
		assertEquals(0, StuffUtils.getDistance(ORIGIN, ORIGIN), 0);
	}
}
