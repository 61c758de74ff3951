/*
 * Decodes a local file as an AsyncTask. doInBackground ignores its params and reads filepath with
 * GetImage.options. onPostExecute fades the result in on the UI thread, and does nothing when
 * decoding returned null.
 */
package com.nornelio.internet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * 在后台解码本地缓存图片，完成后淡入显示。
 * isupdate 是调用方（HomeAttenAdapter）给第 0 行的标记，这里不使用：总是读取文件。
 */
public class FileGetImage extends AsyncTask<String, Void, Bitmap>
{

	private ImageView imageView;
	String filepath = "";
	Context context = null;
	boolean isupdate = false;

	public FileGetImage(ImageView imageView, String filepath, Context context, boolean isupdate)
	{
		super();
		this.imageView = imageView;
		this.filepath = filepath;
		this.context = context;
		this.isupdate = isupdate;
	}

	@Override
	protected Bitmap doInBackground(String... params)
	{
		return BitmapFactory.decodeFile(filepath, GetImage.options());
	}

	@Override
	protected void onPostExecute(Bitmap result)
	{
		GetImage.fadeIn(imageView, context, result);
	}
}
