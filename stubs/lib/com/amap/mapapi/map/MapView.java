/*
 * Stand-in for MapView of the AMap 2D map SDK (not served by any registry): no map tiles; it draws
 * a plain background and then its overlays, and keeps the centre and zoom it is given.
 */
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint center;
	int zoom = 10;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No zoom buttons are drawn: nothing to do. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}
}
