// Stand-in for Baidu map's GeoPoint: a latitude and longitude in millionths of a degree.
package com.baidu.platform.comapi.basestruct;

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

	public String toString() {
		return latitudeE6 / 1e6 + "," + longitudeE6 / 1e6;
	}
}
