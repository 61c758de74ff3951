/*
 * Uploads a list of photo files one at a time, sending each with the draft id returned by the
 * previous upload, then submits the Food record with the collected photo ids through FoodBiz.
 * Worker threads do the network calls and post BaseBack results to mHandler and mHandler2. Those
 * handlers run on the main thread and choose the next step, so draftids, photoid, num and
 * progressAll advance only there. Progress appears in an ongoing notification whose id comes from
 * the "notificationId" extra. The outcome is posted as notification 1004, the service stops, and
 * the static islive flag is cleared.
 */
package com.nornelio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.CustomMultiPartEntity;
import com.nornelio.biz.FoodBiz;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.DraftComplex;
import com.nornelio.entity.Food;
import com.nornelio.internet.EBaseHttpClient;
import com.nornelio.util.JsonUtil;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

public class UploadS extends Service{
	private NotificationManager notificationManager;
	Notification notification;
	/**
	 * Starts with the ids from the intent, gains one id per successful upload, and ChareTo reads
	 * it by photo position.
	 */
	ArrayList<String> photoid=null;
	Food food = null;
	ArrayList<String> file=null;
	private int progress=0;
	boolean isupdate=false;
	public static Context context;
	/**
	 * Notification id taken from the intent, defaulting to 0; every progress update and the final
	 * cancel use it.
	 */
	public int Notes=0;
	int foodnum=0;
	PreferenceBiz preferenceBiz=null;
	/**
	 * Static so other code can check it without binding; set true in onCreate and false on every
	 * terminal path.
	 */
	public static boolean islive=false;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/** 
	 * 开始上传
	 */  
	@Override  
	public int onStartCommand(Intent intent, int flags, int startId) {  
		 preferenceBiz=PreferenceBiz.getInstance();
		 photoid=intent.getStringArrayListExtra("photoid");
		 food=(Food) intent.getSerializableExtra("food");
		 file=intent.getStringArrayListExtra("file");
		 isupdate=intent.getBooleanExtra("isupdate", false);
		 Notes=intent.getIntExtra("notificationId", 0);
		// A missing "file" extra leaves file null, and size() then throws; an empty list skips
		// uploading and submits at once with progress 100.
		if (file.size()>0) {
			// Passes the field's current draft id ("" before any upload in this instance), and the
			// constructor writes it back to the field.
			PhotoUpload photoUpload=new PhotoUpload(file.get(0),draftids);
			Thread thread=new Thread(photoUpload);
			thread.start(); 
		}else {
			progress=100;
			ChareTo chareTo=new ChareTo();
			Thread thread=new Thread(chareTo);
			thread.start();
		}
		
		return START_NOT_STICKY;   
	}

	@Override  
	public void onCreate() {  
		super.onCreate();
		islive=true;
		//实例化notificationManager  
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);  
	    //实例化notification
		String ticker="开始上传中";
		notification = new Notification();
		notification.icon=R.drawable.logo;
		//生成动作
		Intent notiIntent = new Intent();

		//生成动作
		PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, notiIntent,0);
		//设置Flags标记，如点击后不消失等 
		notification.contentIntent=pendingIntent;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.tickerText = ticker;
		// 我们设置的notification是为了显示正在上传的进度，我们可以写一个自己的布局文件
		notification.contentView = new RemoteViews(getPackageName(), R.layout.progressbar);
				notification.contentView.setProgressBar(R.id.notif_progressbar, 100, 0, false);
				notification.contentView.setTextViewText(R.id.notif_title, "正在上传美食，稍后提醒您");
				
		//给它分配动作  
		showNotification(); 
		
		
	}


	/**
	 * Sent with each photo and replaced by the server's draft id after each successful upload.
	 */
	String draftids="";
	int num=0;
	/**
	 * Progress reached by the files already finished; it is the base for the current file's share.
	 */
	int progressAll=0;
	/** 
	 * 上传图片 
	 */  
	public class PhotoUpload implements Runnable{
		String filePath="";
		public PhotoUpload(String path,String draftid){
			filePath=path;
			// Assigns the outer service field, not a field of this Runnable.
			draftids=draftid;
		}
		@Override
		public void run() {
			  File file=new File(filePath);   
			  String url="https://api.foodshare.example/v1/food/upload";
			  EBaseHttpClient eBaseHttpClient = new EBaseHttpClient();
			  HttpClient client = eBaseHttpClient.getHttpClient();
			  HttpPost post = new HttpPost(url);
			  post.addHeader("auth_token", GlobalContext.user.getToKen());
			  // This error JSON is kept on non-200 replies and exceptions, so the handler always
			  // gets a BaseBack and takes the failure path.
			  String result="{\"Status\":0,\"Data\":0,\"ErrMsg\":\"网络错误\"}";
				try {
					  CustomMultiPartEntity multipartEntity = new CustomMultiPartEntity(
								new CustomMultiPartEntity.ProgressListener() {
									@Override
									public void transferred(long num) {
										 notification.contentView = new RemoteViews(getPackageName(), R.layout.progressbar);
											// With 3 files, progressAll 33 and half of the second
											// file sent: (int)(0.5 × 100) = 50, 50/3 = 16, so
											// progress is 33 + 16 = 49. totalSize is set before
											// execute starts sending.
											progress = progressAll+(int) ((num / (float) totalSize) * 100)/UploadS.this.file.size();
											 notification.contentView.setProgressBar(R.id.notif_progressbar, 100,progress,false);
											notification.contentView.setTextViewText(R.id.notif_title, "正在上传美食，稍后提醒您,已上传："+progress+"%");
											showNotification();
									}
								});
				      multipartEntity.addPart("draftId", new StringBody(draftids));
				      FileBody fileBody = new FileBody(file);
				      multipartEntity.addPart("photo",fileBody);
				      // Must be set before execute, because the listener divides by it while bytes
				      // are transferred.
				      totalSize = multipartEntity.getContentLength();
				      post.setEntity(multipartEntity);
				      HttpResponse response = client.execute(post);
						if (response.getStatusLine().getStatusCode() == 200) {
							result = EntityUtils.toString(response.getEntity());
						}else{
							result="{\"Status\":0,\"Data\":0,\"ErrMsg\":\"网络错误\"}";
						}
				} catch (Exception e) {
				}
				BaseBack baseBack=JsonUtil.jsonToBean(result, BaseBack.class);
				// Keeps the raw JSON so mHandler can parse it again as DraftComplex to read the
				// draft and photo ids.
				baseBack.setMessage(result);
				mHandler.obtainMessage(1, baseBack).sendToTarget();
		}
		
		long totalSize;
	}
	

	/** 
	 * 提交美食信息
	 */  
	public class ChareTo implements Runnable{
		@Override
		public void run() {
			  //组装food加入照片id和draftid
				   for(int i=0;i<food.getPhotos().size();i++){
					   // The i-th photo gets the i-th id in photoid, so the list needs at least as
					   // many entries as photos or get(i) throws IndexOutOfBoundsException.
					   food.getPhotos().get(i).setId(photoid.get(i));
				   }
				   food.setDraftId(draftids);
				   FoodBiz foodBiz=new FoodBiz(UploadS.this.getApplicationContext());
				   BaseBack back=null;
				   // isupdate, taken from the intent, chooses between creating a new share and
				   // editing an existing one.
				   if(!isupdate){
					  back=foodBiz.FoodShare(food);
				   }else {
					   back=foodBiz.FoodEdit(food);
				   }
				  mHandler2.obtainMessage(1,back).sendToTarget();
		}
		
	}

	/** 
	 * 监听上传结果
	 */  
	private Handler mHandler = new Handler() {  
		@Override  
		public void handleMessage(Message msg) {   
			BaseBack back=(BaseBack) msg.obj;
			// Success is decided only by ErrMsg equalling "成功"; a null ErrMsg throws
			// NullPointerException here.
			if (back.getErrMsg().equals("成功")) {
				DraftComplex draft=JsonUtil.jsonToBean(back.getMessage(), DraftComplex.class);
				draftids=draft.getData().getDraftId();
				photoid.add(draft.getData().getPhotoId());
				foodnum++;
				num++;
				// num counts finished uploads; with 3 files, the first success makes num 1 and
				// starts file 1, and after the third num is 3, so ChareTo runs.
				if (file.size()>num) {
					PhotoUpload photoUpload=new PhotoUpload(file.get(num),draftids);
					Thread thread=new Thread(photoUpload);
					thread.start();
					progressAll=progress;
				} else {
					ChareTo chareTo=new ChareTo();
					Thread thread=new Thread(chareTo);
					thread.start();
				}
			} else {
				// Any failed upload ends the whole job: the progress entry is removed, the failure
				// notice is posted and no submission is made.
				notificationManager.cancel(Notes);
				notifyResult("分享失败","分享未能成功");
				stopSelf();
				islive=false;
			}
		}  
	};  
		/** 
		 * 提示结果 
		 * @param title  结果报头
		 * @param content 结果内容
		 */  
		public void notifyResult(String title,String content) {  
			//实例化notification
			notification = new Notification();
			notification.icon=R.drawable.logo;
			//生成动作
			Intent notiIntent = new Intent();
			//定义PendingIntent
			PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, notiIntent,0);
			//给它分配动作
			notification.contentIntent=pendingIntent;
			//设置Flags标记，如点击后不消失等 
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.tickerText = title;
			notification.contentView = new RemoteViews(getPackageName(), R.layout.progre);
			notification.contentView.setTextViewText(R.id.notif_title, content);
			notificationManager.notify(1004,notification);  
		}  

		private void showNotification() {
		
			// Notifying with the same id replaces the existing progress entry instead of adding
			// one.
			notificationManager.notify(Notes, notification);    
		}

		private Handler mHandler2 = new Handler() {  
			@Override  
			public void handleMessage(Message msg) {   
				BaseBack back=(BaseBack) msg.obj;
				// The final submission uses the same "成功" test, and both branches end by replacing
				// progress with a result notice and stopping.
				if (back.getErrMsg().equals("成功")) {
					notificationManager.cancel(Notes);
					notifyResult("分享成功","分享已经成功");
					stopSelf();
				} else {
					notificationManager.cancel(Notes);
					notifyResult("分享失败","分享未能成功");
					stopSelf();
				}
				islive=false;
			}   
		};
}
