/*
 * Decodes local files one after another on its own thread and posts each bitmap to the main looper
 * for GetImage.fadeIn.
 */
package com.nornelio.internet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.List;

/**
 * 详情页的大图：在线程中依次解码本地缓存文件 filepaths.get(i)，在主线程显示到 imageViews.get(i)。
 * 调用方不保留这个对象，所以构造时就开始工作。
 */
public class FileGetMaxImage implements Runnable
{

	private List<ImageView> imageViews;
	private List<String> filepaths;
	Context context = null;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public FileGetMaxImage(List<ImageView> imageViews, List<String> filepaths, Context context)
	{
		super();
		this.imageViews = imageViews;
		this.filepaths = filepaths;
		this.context = context;
		new Thread(this).start();
	}

	@Override
	public void run()
	{
		// Pairs paths and views by index and stops at the shorter list; for example, 3 paths and 2
		// views decode only the first two.
		for (int i = 0; i < filepaths.size() && i < imageViews.size(); i++)
		{
			// A null bitmap from a missing or unreadable file is still posted, and fadeIn then
			// leaves that view unchanged.
			final Bitmap bitmap = BitmapFactory.decodeFile(filepaths.get(i), GetImage.options());
			final ImageView imageView = imageViews.get(i);
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					GetImage.fadeIn(imageView, context, bitmap);
				}
			});
		}
	}
}
