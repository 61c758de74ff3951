/*
 * Stand-in for Projection of the AMap 2D map SDK (not served by any registry): maps a point to
 * view pixels around the MapView's centre, on a plain equirectangular grid of 256 << zoom pixels
 * per 360 degrees.
 */
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		// Latitude scales linearly here, unlike the real map's Mercator projection, which
		// stretches it away from the equator.
		double pixelsPerE6 = (256.0 * (1L << Math.max(0, Math.min(mapView.zoom, 30)))) / 360e6;
		int cx = mapView.getWidth() / 2;
		int cy = mapView.getHeight() / 2;
		if (mapView.center == null) {
			out.set(cx, cy);
		} else {
			out.set((int) Math.round(cx + (in.getLongitudeE6() - mapView.center.getLongitudeE6()) * pixelsPerE6),
					(int) Math.round(cy - (in.getLatitudeE6() - mapView.center.getLatitudeE6()) * pixelsPerE6));
		}
		return out;
	}
}
