/*
 * Stand-in for MapActivity of the AMap 2D map SDK (not served by any registry): a plain Activity
 * base; there is only one map mode here.
 */
package com.amap.mapapi.map;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	public static final int MAP_MODE_VECTOR = 2;

	/** Nothing to switch: the stand-in MapView has a single plain look. */
	public void setMapMode(int mode) {
	}
}
