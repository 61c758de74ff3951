/*
 * Builds a 40x30 solid-colour bitmap and returns it PNG-encoded. PNG is lossless, so the quality
 * of 100 has no effect. The result is valid image bytes for uploads and seeded foods.
 */
package com.nornelio;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/** Small real images for uploads and seeded foods. */
final class TestImages {
	private TestImages() {
	}

	static byte[] png() {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
