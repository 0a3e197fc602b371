/*
 * Turns a geohash into the centre of its cell. Each bit bisects a latitude range or a longitude
 * range, and the final bounds of each range are then averaged.
 */
package com.galnovel.utils;

/**
 * Geohash decoding. Each base-32 character holds five bits, and the bits alternate between
 * longitude and latitude, longitude first; each bit halves the range it belongs to.
 */
public class GeoHashUtils {
	private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

	/**
	 * Returns {latitude, longitude} of the centre of the cell that the geohash names.
	 */
	public static double[] decode(String geohash) {
		double[] latitude = { -90.0, 90.0 };
		double[] longitude = { -180.0, 180.0 };
		boolean isLongitude = true;
		for (int i = 0; i < geohash.length(); i++) {
			// A character outside the alphabet gives -1, whose low five bits are all set, so it is
			// read as five 1 bits.
			int value = BASE32.indexOf(geohash.charAt(i));
			// The mask runs 16, 8, 4, 2, 1, so the character's bits are read from the most
			// significant down.
			for (int mask = 16; mask > 0; mask >>= 1) {
				double[] range = isLongitude ? longitude : latitude;
				double mid = (range[0] + range[1]) / 2;
				if ((value & mask) != 0)
					range[0] = mid;
				else
					range[1] = mid;
				isLongitude = !isLongitude;
			}
		}
		// An empty geohash leaves both full ranges and gives {0.0, 0.0}.
		return new double[] { (latitude[0] + latitude[1]) / 2, (longitude[0] + longitude[1]) / 2 };
	}
}
