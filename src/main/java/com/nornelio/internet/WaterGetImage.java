/*
 * Downloads an image over HTTP on whatever thread runs it, decodes it at reduced size, saves it
 * through DownFile under the same path string, then passes the bitmap to a Handler so
 * GetImage.fadeIn shows it in the ImageView. Because the Handler binds to the thread that
 * constructs this object, build it on a Looper thread such as the UI thread and run it on a worker
 * thread.
 */
package com.nornelio.internet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.nornelio.util.DownFile;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WaterGetImage implements Runnable
{

	private ImageView imageView;
	DownFile downFile = null;
	String filepath = "";
	Context context = null;

	public WaterGetImage(ImageView imageView, String filepath, Context context)
	{
		super();
		this.imageView = imageView;
		downFile = new DownFile();
		this.filepath = filepath;
		this.context = context;
	}

	/**
	 * Created during construction, so handleMessage runs on the constructing thread's Looper, not
	 * on the download thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			GetImage.fadeIn(imageView, context, (Bitmap) msg.obj);
		}

	};

	@Override
	public void run()
	{

		HttpClient client;
		Bitmap bitmap = null;
		try
		{
			client = new DefaultHttpClient();
			HttpGet get = new HttpGet(filepath);
			HttpResponse response = client.execute(get);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inInputShareable = true;
			options.inPurgeable = true;
			// A sample size of 2 halves each dimension, e.g. an 800x600 source decodes to 400x300,
			// a quarter of the pixels, and RGB_565 stores 2 bytes per pixel.
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeStream(response.getEntity().getContent(),
					null, options);

			downFile.saveFile(bitmap, filepath);
		} catch (ParseException e1)
		{
			e1.printStackTrace();
		} catch (ClientProtocolException e1)
		{
			e1.printStackTrace();
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}
		// Sent even after a caught exception, in which case the bitmap may be null and fadeIn
		// receives it as is.
		mHandler.obtainMessage(1, bitmap).sendToTarget();
	}
}
