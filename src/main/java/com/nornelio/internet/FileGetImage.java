package com.nornelio.internet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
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
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inInputShareable = true;
		options.inPurgeable = true;
		return BitmapFactory.decodeFile(filepath, options);
	}

	@Override
	protected void onPostExecute(Bitmap result)
	{
		if (result != null)
		{
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(context.getResources(), result) });
			imageView.setImageDrawable(td);
			td.startTransition(200);
		}
	}
}
