/*
 * Stand-in for ImageFetcher of the "BitmapFun" image-loading sample (not served by any registry):
 * loadImage downloads the image at a URL on a background thread (HttpURLConnection), decodes it
 * sub-sampled to about the size given to the constructor, keeps it in a memory cache and sets it
 * on the ImageView on the main thread; the loading image shows meanwhile.
 */
package com.example.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageFetcher {
	private static final String TAG = "ImageFetcher";

	/** Decoded images by size and URL, shared by every fetcher, bounded to 1/8 of the heap. */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	/** The URL each ImageView waits for (main thread only); a view re-bound to another URL drops the old result. */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private final int imageSize;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int loadingImage;

	public ImageFetcher(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	/**
	 * The BitmapFun sample also keeps a disk cache and fades each image in. This stub keeps images
	 * only in memory, so they are downloaded again after the process ends, and it sets the bitmap
	 * at once.
	 */
	public void loadImage(Object data, final ImageView imageView) {
		if (data == null) {
			PENDING.remove(imageView);
			showLoadingImage(imageView);
			return;
		}
		final String url = data.toString();
		final String key = imageSize + ":" + url;
		Bitmap cached = CACHE.get(key);
		if (cached != null) {
			PENDING.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		if (url.equals(PENDING.get(imageView))) {
			return;
		}
		PENDING.put(imageView, url);
		showLoadingImage(imageView);
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap != null) {
					CACHE.put(key, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(PENDING.get(imageView))) {
							PENDING.remove(imageView);
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		});
	}

	private void showLoadingImage(ImageView imageView) {
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	/** Downloads and decodes; null on any failure. */
	private Bitmap fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "HTTP " + conn.getResponseCode() + " for " + url);
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			byte[] bytes = out.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			// halve while both sides stay at least imageSize
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= imageSize && opts.outHeight / (sample * 2) >= imageSize) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			if (bitmap == null) {
				Log.w(TAG, "not an image: " + url);
			}
			return bitmap;
		} catch (Exception e) {
			Log.w(TAG, "loading " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
