/*
 * Loads a remote image on whichever thread runs it. run checks BitmapCache under the URL, then a
 * cache file named after the URL's last segment, then downloads and saves through DownFile. It
 * finally posts the bitmap to mHandler for fadeIn. FileGetImage and FileGetMaxImage share fadeIn,
 * options and download. The constructor starts no thread, so the caller must run it.
 */
package com.nornelio.internet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.nornelio.util.BitmapCache;
import com.nornelio.util.DownFile;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 在线程中加载一张网络图片：先查内存缓存和本地缓存文件，没有再下载，保存后在主线程淡入显示。
 * refresh 为 true 时（个人页头像）不看缓存，总是重新下载，头像更换后能显示新图。
 */
public class GetImage implements Runnable
{

	private ImageView imageView;
	DownFile downFile = null;
	String filepath = "";
	Context context = null;
	boolean refresh = false;

	public GetImage(ImageView imageView, String filepath, Context context, boolean refresh)
	{
		super();
		this.imageView = imageView;
		downFile = new DownFile();
		this.filepath = filepath;
		this.context = context;
		this.refresh = refresh;
	}

	/**
	 * Built on the main looper, so handleMessage and fadeIn run on the UI thread even though run
	 * does not.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			fadeIn(imageView, context, (Bitmap) msg.obj);
		}
	};

	@Override
	public void run()
	{
		BitmapCache cache = BitmapCache.getInstance();
		Bitmap bitmap = null;
		if (!refresh)
		{
			bitmap = cache.getBitmap(filepath);
			if (bitmap == null)
			{
				String local = "/data/data/com.nornelio/yami/"
						+ filepath.substring(filepath.lastIndexOf("/") + 1).toLowerCase();
				if (new File(local).exists())
				{
					bitmap = BitmapFactory.decodeFile(local, options());
				}
			}
		}
		// Also reached whenever refresh is true, so a refresh always downloads and calls saveFile.
		if (bitmap == null)
		{
			bitmap = download(filepath);
			downFile.saveFile(bitmap, filepath);
		}
		cache.putSoftReference(bitmap, filepath);
		mHandler.obtainMessage(1, bitmap).sendToTarget();
	}

	/**
	 * 在主线程调用：图片不为 null 时淡入显示。
	 */
	static void fadeIn(ImageView imageView, Context context, Bitmap bitmap)
	{
		if (bitmap != null)
		{
			TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(context.getResources(), bitmap) });
			imageView.setImageDrawable(transitionDrawable);
			// A 200 ms cross-fade from transparent to the bitmap.
			transitionDrawable.startTransition(200);
		}
	}

	static BitmapFactory.Options options()
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888. The purgeable and
		// input-shareable flags let the system drop pixel memory and decode it again.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inInputShareable = true;
		options.inPurgeable = true;
		return options;
	}

	/**
	 * 下载失败返回 null。
	 */
	static Bitmap download(String url)
	{
		HttpClient client = new DefaultHttpClient();
		try
		{
			HttpResponse response = client.execute(new HttpGet(url));
			return BitmapFactory.decodeStream(response.getEntity().getContent(), null, options());
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		} finally
		{
			// Each download uses its own client, which is shut down after the stream is decoded or
			// the call fails.
			client.getConnectionManager().shutdown();
		}
	}
}
