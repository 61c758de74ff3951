/*
 * Uploads a list of photo files one at a time, then submits the food as a share or as an edit, and
 * shows progress and the outcome in a notification with id Notes. doInBackground reads the intent
 * extras and starts the photo at index PhotoNum on a plain thread. Each PhotoUpload posts its
 * parsed reply to mHandler, which stores the returned draft and photo ids, advances PhotoNum, and
 * starts either the next photo or ChareTo/ChareEDTo, whose reply mHandler2 turns into a final
 * notice. On failure, err shows a tap-to-retry notification; a tap calls retry, which builds a new
 * UploadThread from the current fields so uploading resumes at PhotoNum.
 */
package com.nornelio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.nornelio.R;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.file.FileUploaderHttpHelper;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.biz.FoodBiz;
import com.nornelio.debug.AppLogger;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.DraftComplex;
import com.nornelio.entity.Food;
import com.nornelio.util.DownFile;
import com.nornelio.util.JsonUtil;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadThread extends AsyncTask<String,Integer,String>
{
	public static boolean islive=false;
	Notification notification;
	/**
	 * Draft id sent with every photo; each successful reply replaces it, so later photos and the
	 * final submit use the latest id.
	 */
	String draftids="";
	private NotificationManager notificationManager;
	public Context context;
	Intent intent;
	int progressAll=0;
	/**
	 * One id per uploaded photo, in upload order; ChareTo and ChareEDTo read it by index, so it
	 * needs at least as many entries as the food has photos.
	 */
	ArrayList<String> photoid=null;
	Food food=null;
	ArrayList<String> files=null;
	private int progress=0;
	long totalSize;
	boolean isupdate=false;
	/**
	 * Keeps a reference to itself in thread; err clears it, and retry only starts a new upload
	 * while it is null.
	 */
	public UploadThread(Context context, Intent intent,int note)
	{
		this.context = context;
		
		this.intent = intent;
		// Used as the notification id and also to build the retry broadcast action "action"+Notes,
		// keeping each upload's button separate.
		Notes=note;
		thread=this;
		downFile=new DownFile();
	}
	public int Notes=0;
	int PhotoNum=0;
	DownFile downFile=null;
	@Override
	protected String doInBackground(String... params)
	{
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		// 设置通知栏显示内容
		// 设置显示图标
		notification.icon = R.drawable.logo_ew;
		Intent notiIntent = new Intent();
		PendingIntent pendingIntent = PendingIntent
		    .getActivity(context.getApplicationContext(), 0, notiIntent, 0);
		notification.contentIntent = pendingIntent;
		notification.flags=Notification.FLAG_ONGOING_EVENT;
		notification.tickerText ="开始上传中";
		notification.contentView = new RemoteViews(context.getPackageName(),R.layout.progressbar);
		// 设置进度条的最大长度，当前进度，是否模糊不清（一般情况下设置为fasle）
		notification.contentView.setProgressBar(R.id.notif_progressbar,100,0,false);
		//设置通知标题
		 notification.contentView.setTextViewText(R.id.notif_title,"正在上传美食...");
		
		
		
		// On a retry these extras come from retry's bundle, so photoid already holds the ids of
		// finished photos and PhotoNum points at the first photo not yet uploaded.
		photoid=intent.getStringArrayListExtra("photoid"); //回调的Id
		food=(Food) intent.getSerializableExtra("food");   //需要分享的美食
		files=intent.getStringArrayListExtra("file");		  //文件列表
		isupdate=intent.getBooleanExtra("isupdate",false);
		PhotoNum=intent.getIntExtra("PhotoNum",0);
		draftids=intent.getStringExtra("Draftid");
		if(files.size()>PhotoNum){
			PhotoUpload photoUpload=new PhotoUpload(files.get(PhotoNum),draftids);
			Thread thread=new Thread(photoUpload);
			thread.start();	
			// Base percentage for photos already done, e.g. 3 files resuming at PhotoNum 1 gives
			// (100/3)*1 = 33.
			progressAll=(100/files.size())*PhotoNum;
		}else{
			
			// PhotoNum already covers every file, so no photo is uploaded and the food is
			// submitted straight away.
			progress=100;
			if(!isupdate){
				ChareTo chareTo=new ChareTo();
				Thread thread=new Thread(chareTo);
				thread.start();
			}else{
				ChareEDTo chareEDTo=new ChareEDTo();
				Thread thread =new Thread(chareEDTo);
				thread.start();
			}
		}
		// Returns right after starting the worker thread, so onPostExecute runs before the upload
		// has finished.
		return null;
	}
	
	
	@Override
	protected void onPostExecute(String result)
	{
		notificationManager.cancel(Notes);
	}
	/**
	 * Replaces the progress notification under the same id with an auto-cancelling one that shows
	 * only a title and text.
	 */
	public void notifyResult(String title,String content){
		notification = new Notification();
		// 设置通知栏显示内容
		// 设置显示图标
		notification.icon = R.drawable.logo_ew;
		Intent notiIntent = new Intent();
		PendingIntent pendingIntent = PendingIntent
		    .getActivity(context.getApplicationContext(), 0, notiIntent, 0);
		notification.contentIntent = pendingIntent;
		notification.flags=Notification.FLAG_AUTO_CANCEL;
		notification.tickerText =title;
		notification.contentView = new RemoteViews(context.getPackageName(),R.layout.progre);
		//设置通知标题
		 notification.contentView.setTextViewText(R.id.notif_title,content);
		notificationManager.notify(Notes, notification);
	}
	/**
	 * Clearing thread lets a later retry build a new upload; the button's PendingIntent broadcasts
	 * "action"+Notes to a receiver registered here.
	 */
	public void err(){
		thread=null;
		notification = new Notification();
		// 设置通知栏显示内容
		// 设置显示图标
		notification.icon = R.drawable.logo_ew;
		Intent notiIntent = new Intent();
		PendingIntent pendingIntent = PendingIntent
		    .getActivity(context.getApplicationContext(), 0, notiIntent, 0);
		notification.contentIntent = pendingIntent;
		notification.flags=Notification.FLAG_AUTO_CANCEL;
		notification.tickerText ="分享中断";
		notification.contentView = new RemoteViews(context.getPackageName(),R.layout.progre);
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.progressbar_err);
		
		//按钮监听的广播
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        String action = intent.getAction();
		        if (action.equals("action"+Notes)) {        		
		        // The receiver unregisters itself on the first matching tap, so one failure leads
		        // to at most one retry.
		        UploadThread.this.context.unregisterReceiver(this);
		        retry();
		        notificationManager.cancel(Notes);
		        }
		    }
		};
		//设置点击广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("action"+Notes);
		Intent buttonIntent = new Intent("action"+Notes);
		context.registerReceiver(broadcastReceiver,filter);
		PendingIntent pendButtonIntent = PendingIntent.getBroadcast(context, 0, buttonIntent, 0); 		
		notification.contentView.setOnClickPendingIntent(R.id.layouts, pendButtonIntent); 
		
		
		notificationManager.notify(Notes, notification);
	}
	 private void showNotification(){
		 notificationManager.notify(Notes, notification);
	}
	 /**
	  * Last percentage shown, so the notification is only posted again when the whole-number
	  * percent changes.
	  */
	 long lastProgress=0;
	 class UploadListener implements FileUploaderHttpHelper.ProgressListener{
		
		public void completed()
		{
			
		}
		
		

		@Override
		public void waitServerResponse()
		{
		}

		
		@Override
		public void transferred(long data)
		{
			// Adds this file's share of 100 to the base, e.g. with 3 files, base 33 and half of
			// the file sent: 33 + (50/3) = 49.
			progress =progressAll+((int)(((float)data / totalSize) * 100))/files.size();
			if(progress!=lastProgress){
				lastProgress=progress;
			notification.contentView = new RemoteViews(context.getPackageName(),R.layout.progressbar);
			notification.contentView.setProgressBar(R.id.notif_progressbar, 100, progress, false);
			notification.contentView.setTextViewText(R.id.notif_title, "正在上传美食,已上传："+progress+"%");
			showNotification();
		}
		}
		 
	 }
	 /**
	  * Created without a Looper argument, so it handles messages on the thread that built this
	  * UploadThread, not on the upload threads.
	  */
	 private Handler mHandler=new Handler(){


		 
		public void handleMessage(Message msg){
			
				BaseBack baseBack=(BaseBack) msg.obj;
				// Any of the four listed statuses ends the run with the retry notification, as
				// does any status other than "0.00" below.
				if(baseBack.getStatus()==StatusUtil.status.get("1.01")||baseBack.getStatus()==StatusUtil.status.get("1.02")||baseBack.getStatus()==StatusUtil.status.get("1.03")||baseBack.getStatus()==StatusUtil.status.get("1.04")){
					notificationManager.cancel(Notes);
					err();
					islive=false;
				}else if(baseBack.getStatus()==StatusUtil.status.get("0.00")){
					// The full reply JSON was stored as the message by PhotoUpload, so it is
					// parsed again here to get the draft id and photo id.
					DraftComplex complex=JsonUtil.jsonToBean(baseBack.getMessage(), DraftComplex.class);
					draftids=complex.getData().getDraftId();
					photoid.add(complex.getData().getPhotoId());
					PhotoNum++;
					if(files.size()>PhotoNum){
						PhotoUpload photoUpload=new PhotoUpload(files.get(PhotoNum),draftids);
						Thread thread=new Thread(photoUpload);
						thread.start();	
						// The progress reached at the end of this file becomes the base for the
						// next one.
						progressAll=progress;
					}else{
						if(!isupdate){
							ChareTo chareTo=new ChareTo();
							Thread thread=new Thread(chareTo);
							thread.start();
						}else{
							ChareEDTo chareEDTo=new ChareEDTo();
							Thread thread =new Thread(chareEDTo);
							thread.start();
						}
					}
					
		            }else{
		            	notificationManager.cancel(Notes);
		            	err();
		            	islive=false;
					}
			
					
		}
	 };
	 /**
	  * Handles the reply of the final share or edit; islive is cleared whatever the outcome.
	  */
	 private Handler mHandler2=new Handler(){

		
		
		
		
		public void handleMessage(Message msg){
			
				BaseBack baseBack=(BaseBack) msg.obj;
				if(baseBack.getStatus()==StatusUtil.status.get("0.00")){
					notificationManager.cancel(Notes);
					if(isupdate){
						notifyResult("修改成功","修改已经成功");
						}else{
							notifyResult("分享成功","分享已经成功");
						}
		          
					
		            }else{
					notificationManager.cancel(Notes);
					err();
					}
				islive=false;
		}
		
		
	 };
	 public class PhotoUpload implements Runnable{
		 String filePath="";
		 public PhotoUpload(String path,String draftid) {
			 this.filePath=path;
			 // Writes the outer draftids field, which run then sends as the draftId parameter.
			 draftids=draftid;
		}
		public void run(){
			 
				HttpUtility httpUtility = HttpUtility.getInstance();
				Map<String, String> param = new HashMap<String, String>();
				param.put("draftId",draftids);
				// A rotated photo is decoded, turned upright and saved as temp.png, and that copy
				// is uploaded in place of the original.
				int degree = readPictureDegree(filePath);
				if(degree != 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;

					Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

					bitmap = rotaingImageView(degree, bitmap);
					downFile.saveFileToName(bitmap, "temp.png");
					filePath = "/data/data/com.nornelio/yami/temp.png";
				}
				File file=new File(filePath);
				Log.i("taa", filePath);
				// Must be set before the upload starts, because UploadListener.transferred divides
				// by it.
				totalSize=file.length();
				String result="";
				BaseBack back=null;
				try
				{
					result= httpUtility.executeUploadTask("https://api.app.example/v1/food/upload", param, filePath, "photo", new UploadListener());
					
					// Two known error texts from the upload are mapped to statuses "9.01" and
					// "9.02"; any other result is parsed as a BaseBack JSON reply.
					if (result.equals(PrompUtil.promp.get("1.013")))
					{
							
						back= new BaseBack();
						back.setStatus(StatusUtil.status.get("9.01"));
						back.setMessage(result);
					}else if (result.equals(PrompUtil.promp.get("1.014")))
					{
						
						back= new BaseBack();
						back.setStatus(StatusUtil.status.get("9.02"));
						back.setMessage(result);
					}else{	
					Gson gson=new Gson();
					back=gson.fromJson(result, BaseBack.class);
					back.setMessage(result);
					
					}
					mHandler.obtainMessage(1,back).sendToTarget();
				}
				catch (YamiException e)
				{
					// The same two error texts are mapped when they come in as an exception; the
					// message stays the empty result, because no result was assigned before the
					// throw.
					if(e.getError().equals(PrompUtil.promp.get("1.013")))
					{
							
						back= new BaseBack();
						back.setStatus(StatusUtil.status.get("9.01"));
						back.setMessage(result);
						mHandler.obtainMessage(1,back).sendToTarget();
					}else if(e.getError().equals(PrompUtil.promp.get("1.014")))
					{
						
						back= new BaseBack();
						back.setStatus(StatusUtil.status.get("9.02"));
						back.setMessage(result);
						mHandler.obtainMessage(1,back).sendToTarget();
					}
				}
			}
	 }
	 /**
	  * Rotates about the origin with a Matrix; createBitmap with filtering returns a new bitmap
	  * sized to hold the rotated image.
	  */
	 public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
			// 旋转图片 动作
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			// 创建新的图片
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			return resizedBitmap;
		}

	/**
	 * Only the three plain rotation tags give a nonzero angle; normal, missing or any other
	 * orientation, and an unreadable file, give 0.
	 */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("taa", degree + "");
		return degree;
	}
	 public class ChareTo implements Runnable{
		
		

			public void run()
			{
				// Pairs photo i with photoid i, relying on photos having been uploaded in the same
				// order as the food's photo list.
				for(int i=0;i<food.getPhotos().size();i++){
					food.getPhotos().get(i).setId(photoid.get(i));
				}
				food.setDraftId(draftids);
				FoodBiz biz=new FoodBiz(context.getApplicationContext());
				// FoodShare is called on this worker thread, and its result reaches mHandler2
				// through the message queue.
				BaseBack back=biz.FoodShare(food);
				mHandler2.obtainMessage(1,back).sendToTarget();
			}
			}
	 public class ChareEDTo implements Runnable{
			public void run()
			{
				for(int i=0;i<food.getPhotos().size();i++){
					food.getPhotos().get(i).setId(photoid.get(i));
				}
				food.setDraftId(draftids);
				FoodBiz biz=new FoodBiz(context.getApplicationContext());
				// Same as ChareTo except that FoodEdit is called, used when the isupdate extra was
				// true.
				BaseBack back=biz.FoodEdit(food);
				mHandler2.obtainMessage(1,back).sendToTarget();
			}
			}
	 public void retry(){
		 // Does nothing while thread is set, so only a notification shown by err leads to a new
		 // upload.
		 AppLogger.i(notification.number+"");
		 if(thread==null){
		 Intent retryIntent=new Intent();
			   Bundle bundle=new Bundle();
			   bundle.putSerializable("food", food);
			   bundle.putStringArrayList("file", files);
			   bundle.putStringArrayList("photoid",photoid);
			   bundle.putBoolean("isupdate",isupdate);
			   // Passing PhotoNum and photoid lets the new UploadThread skip photos that already
			   // succeeded and reuse their ids.
			   bundle.putInt("PhotoNum",PhotoNum);
			   bundle.putString("Draftid", draftids);
			   retryIntent.putExtras(bundle);
			// The new instance gets the same Notes, so its notifications replace this one's.
			thread=new UploadThread(context, retryIntent,Notes);
			 thread.execute("");
		 }
	 }
	 public UploadThread thread=null;
}
