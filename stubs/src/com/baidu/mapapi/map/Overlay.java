// Stand-in for Baidu map's Overlay: a layer that MapView draws and hands taps to.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Overlay {
	protected final MapView mapView;

	Overlay(MapView mapView) {
		this.mapView = mapView;
	}

	void draw(Canvas canvas) {
	}

	boolean tap(int x, int y, GeoPoint pt) {
		return false;
	}
}
