// Stand-in for Baidu map's MapController: sets the map view's zoom and centre.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public void setZoom(int zoom) {
		view.zoom = zoom;
		view.refresh();
	}

	public void enableClick(boolean enable) {
		view.clickable = enable;
	}

	public void animateTo(GeoPoint pt) {
		view.center = pt;
		view.refresh();
	}
}
