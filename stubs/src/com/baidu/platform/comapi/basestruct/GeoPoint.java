package com.baidu.platform.comapi.basestruct;

/**
 * Stand-in for Baidu's map SDK point (not served on any registry): a latitude and longitude in
 * millionths of a degree.
 */
public class GeoPoint {
	private int latitudeE6;
	private int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
