/*
 * Stand-in for OverlayItem of the AMap 2D map SDK (not served by any registry): a point with a
 * title (the snippet is not shown anywhere, so it is not kept).
 */
package com.amap.mapapi.core;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}
}
