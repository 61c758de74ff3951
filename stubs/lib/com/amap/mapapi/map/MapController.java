/*
 * Stand-in for MapController of the AMap 2D map SDK (not served by any registry): sets the centre
 * and zoom of its MapView.
 */
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	/** Returns the zoom level now set. */
	public int setZoom(int zoom) {
		mapView.zoom = zoom;
		mapView.invalidate();
		return zoom;
	}
}
