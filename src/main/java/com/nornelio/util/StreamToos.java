/*
 * Two image helpers: one decodes a raw resource into a bitmap, the other compresses a bitmap into
 * PNG bytes for upload.
 */
package com.nornelio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamToos {

	/**
	 * 以 RGB_565 读取图片资源，比 setImageResource 省内存。
	 */
	public static Bitmap readBitMap(Context ctx, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 takes 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha, so a 100x100
		// image needs 20,000 bytes instead of 40,000.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = ctx.getResources().openRawResource(resId);
		try {
			// Returns null if the resource cannot be decoded; the finally block closes the stream
			// on every path.
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 把图片压缩成 PNG 字节，用于上传头像。
	 */
	public static byte[] bitmapToBytes(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

}
