// Stand-in for Baidu map's MapView: no tiles (the map service can't be had); it holds its overlays,
// draws them on a plain background and hands a tap to them, topmost first.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	int zoom = 12;
	GeoPoint center = new GeoPoint(0, 0);
	boolean clickable = true;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private ZoomControls zoomControls;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setBuiltInZoomControls(boolean on) {
		if (zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(zoom + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(zoom - 1);
				}
			});
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		}
		zoomControls.setVisibility(on ? VISIBLE : GONE);
	}

	public void refresh() {
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEDEAE2);
		for (Overlay o : overlays) {
			o.draw(canvas);
		}
	}

	/**
	 * Unlike Baidu's map, which pans and zooms under the finger, this stub ignores drags and
	 * treats every release as a tap at the point where the finger lifts.
	 */
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP && clickable) {
			GeoPoint pt = projection.fromPixels((int) e.getX(), (int) e.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).tap((int) e.getX(), (int) e.getY(), pt)) {
					break;
				}
			}
		}
		return true;
	}
}
