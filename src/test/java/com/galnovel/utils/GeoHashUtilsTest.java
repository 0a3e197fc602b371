/*
 * Checks decode against a two-character geohash worked out by hand. The expected values are the
 * midpoints of the commented ranges, for example (22.5 + 28.125) / 2 = 25.3125.
 */
package com.galnovel.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class GeoHashUtilsTest {
	@Test
	public void decodeGivesTheCentreOfTheCellLatitudeFirst() {
		// "ws" is 11100 11000. Longitude takes bits 0,2,4,6,8 = 1,1,0,1,0: [-180,180] narrows to
		// [112.5,123.75]. Latitude takes bits 1,3,5,7,9 = 1,0,1,0,0: [-90,90] narrows to
		// [22.5,28.125].
		assertArrayEquals(new double[] { 25.3125, 118.125 }, GeoHashUtils.decode("ws"), 0);
	}
}
