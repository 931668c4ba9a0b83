// Stand-in for Baidu map's MyLocationOverlay: draws the user's position (with its accuracy circle)
// and hands a tap on it to dispatchTap().
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {
	private LocationData data;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLocationOverlay(MapView mapView) {
		super(mapView);
		paint.setColor(0xFF2A7FFF);
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	/**
	 * The body is empty, so no compass is ever drawn, unlike Baidu's overlay, which shows one.
	 */
	public void enableCompass() {
	}

	protected boolean dispatchTap() {
		return false;
	}

	private Point where() {
		if (data == null || (data.latitude == 0 && data.longitude == 0)) {
			return null;
		}
		return mapView.getProjection().toPixels(new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6)), null);
	}

	void draw(Canvas canvas) {
		Point p = where();
		if (p != null) {
			paint.setAlpha(60);
			canvas.drawCircle(p.x, p.y, Math.max(12, data.accuracy / mapView.getProjection().metersPerPixel(data.latitude)), paint);
			paint.setAlpha(255);
			canvas.drawCircle(p.x, p.y, 10, paint);
		}
	}

	boolean tap(int x, int y, GeoPoint pt) {
		Point p = where();
		return p != null && Math.hypot(p.x - x, p.y - y) < 20 && dispatchTap();
	}
}
