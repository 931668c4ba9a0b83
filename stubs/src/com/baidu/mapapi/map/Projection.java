// Stand-in for Baidu map's Projection: Web Mercator pixels around the map view's centre at its zoom.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {
	private final MapView view;

	Projection(MapView view) {
		this.view = view;
	}

	private double size() {
		return 256 * Math.pow(2, view.zoom);
	}

	private double x(double lon) {
		return (lon + 180) / 360 * size();
	}

	private double y(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size();
	}

	public Point toPixels(GeoPoint pt, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(x(pt.getLongitudeE6() / 1e6) - x(view.center.getLongitudeE6() / 1e6) + view.getWidth() / 2);
		out.y = (int) Math.round(y(pt.getLatitudeE6() / 1e6) - y(view.center.getLatitudeE6() / 1e6) + view.getHeight() / 2);
		return out;
	}

	public GeoPoint fromPixels(int px, int py) {
		double gx = x(view.center.getLongitudeE6() / 1e6) + px - view.getWidth() / 2;
		double gy = y(view.center.getLatitudeE6() / 1e6) + py - view.getHeight() / 2;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * gy / size()))));
		return new GeoPoint((int) (lat * 1e6), (int) ((gx / size() * 360 - 180) * 1e6));
	}

	float metersPerPixel(double lat) {
		return (float) (Math.cos(Math.toRadians(lat)) * 2 * Math.PI * 6378137 / size());
	}
}
