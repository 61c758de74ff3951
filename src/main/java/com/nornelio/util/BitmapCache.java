/*
 * Maps keys to soft references of bitmaps under the instance lock, so the garbage collector may
 * drop any bitmap under memory pressure. getInstance gives one shared cache, though the public
 * constructor can create separate ones with their own maps.
 */
package com.nornelio.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 以软引用保存图片的内存缓存，键为图片地址或媒体库 id。线程安全。
 */
public class BitmapCache {

	private static BitmapCache instance = null;

	private final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	public BitmapCache() {
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public synchronized void putSoftReference(Bitmap bitmap, String key) {
		if (bitmap == null || key == null) {
			return;
		}
		// A repeated key replaces the earlier entry; a null bitmap or key is ignored.
		cache.put(key, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * 没有或已被回收时返回 null。
	 */
	public synchronized Bitmap getBitmap(String key) {
		if (key == null) {
			return null;
		}
		SoftReference<Bitmap> ref = cache.get(key);
		if (ref == null) {
			return null;
		}
		Bitmap bitmap = ref.get();
		// Entries whose bitmap was collected or recycled are removed here, the only place the map
		// shrinks.
		if (bitmap == null || bitmap.isRecycled()) {
			cache.remove(key);
			return null;
		}
		return bitmap;
	}

}
