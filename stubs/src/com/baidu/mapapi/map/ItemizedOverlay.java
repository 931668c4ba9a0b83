// Stand-in for Baidu map's ItemizedOverlay: holds items, draws each marker at its point (bottom
// centre), and hands a tap on a marker to onTap(index), any other tap to onTap(point, mapView).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class ItemizedOverlay extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(mapView);
		this.defaultMarker = defaultMarker;
	}

	public void addItem(OverlayItem item) {
		items.add(item);
	}

	public ArrayList<OverlayItem> getAllItem() {
		return items;
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}

	private Rect bounds(int i) {
		Drawable m = items.get(i).getMarker() != null ? items.get(i).getMarker() : defaultMarker;
		Point p = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
		int w = m == null ? 0 : m.getIntrinsicWidth(), h = m == null ? 0 : m.getIntrinsicHeight();
		Rect r = new Rect(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
		if (m != null) {
			m.setBounds(r);
		}
		return r;
	}

	void draw(Canvas canvas) {
		for (int i = 0; i < items.size(); i++) {
			bounds(i);
			Drawable m = items.get(i).getMarker() != null ? items.get(i).getMarker() : defaultMarker;
			if (m != null) {
				m.draw(canvas);
			}
		}
	}

	boolean tap(int x, int y, GeoPoint pt) {
		for (int i = items.size() - 1; i >= 0; i--) {
			if (bounds(i).contains(x, y) && onTap(i)) {
				return true;
			}
		}
		return onTap(pt, mapView);
	}
}
