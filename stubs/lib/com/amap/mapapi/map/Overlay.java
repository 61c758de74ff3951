/*
 * Stand-in for Overlay of the AMap 2D map SDK (not served by any registry): something a MapView
 * draws over its background.
 */
package com.amap.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
