/*
 * Downloads an update package from the "url" extra into a fixed file, shows progress in an ongoing
 * notification with id 0, then opens the package installer and stops itself. onCreate posts the
 * notification before onStartCommand sets the paths and starts a Download thread. That thread
 * writes the file and rebuilds the progress view. On success it posts to mHandler, which runs on
 * the main thread. On failure it cancels everything and posts a result notice with id 1004.
 */
package com.nornelio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.nornelio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateS extends Service{
	
	/**
	 * Set from the intent on every start and read by the download thread.
	 */
	public String apkUrl="";
	private NotificationManager notificationManager;
	Notification notification;
	private static final int DOWN_OVER = 2;
	// 保存包的路径
	private String savePath = "/sdcard/update/";
	// 保存包的名字
	private String saveFileName = "";
	/**
	 * Percentage written by the download thread and shown in the notification.
	 */
	private int progress=0;
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private CountDownTimer timer;
	
	/** 
	 * 启动下载
	 */  
	@Override  
	public int onStartCommand(Intent intent, int flags, int startId) {  
		File file=new File(savePath);
		// mkdir creates only the last path component, so the parent directory has to exist
		// already.
		if (!file.exists()&&!file.isDirectory()) {
			file.mkdir();
		}
		// Every start writes to this same file name, so a later download overwrites an earlier
		// one.
		saveFileName = savePath + "yamiv1_3.apk";
		apkUrl=intent.getStringExtra("url");
		downloadApk();
		// START_NOT_STICKY means the system does not recreate the service after killing it, so an
		// interrupted download is not resumed.
		return START_NOT_STICKY;   
	}  
	
	int i=0;
	@Override  
	public void onCreate() {  
		super.onCreate();  
		
		//实例化notificationManager  
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);  
	    //实例化notification
		String ticker="开始下载吖米美食";
		notification = new Notification();
		notification.icon=R.drawable.logo_ew;
		//生成动作
		Intent notiIntent = new Intent();

		//生成动作 
		PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, notiIntent,0);
		//设置Flags标记，如点击后不消失等 
		notification.contentIntent=pendingIntent;
		// An ongoing notification cannot be swiped away; it stays until cancelAll runs on success
		// or failure.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.tickerText = ticker;
		// 我们设置的notification是为了显示正在下载的进度，我们可以写一个自己的布局文件
		notification.contentView = new RemoteViews(getPackageName(), R.layout.progressbar);
				notification.contentView.setProgressBar(R.id.notif_progressbar, 100, 0, false);
				notification.contentView.setTextViewText(R.id.notif_title, "正在下载吖米，稍后为您更新");
				
		//给它分配动作  
		showNotification(); 
		
		
	}
	
	/**
	 * The last percentage shown; the notification is rebuilt only when the integer percentage
	 * changes, so there are at most about 101 updates.
	 */
	int lastProgress=0;
	
	/** 
	 * 下载安装包并更新进度条
	 */  
	public class Download implements Runnable{
		@Override
		public void run() {
			try {  
				
				URL url= new URL(apkUrl);
				// 创建连接
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(5 * 1000);//设置超时时间
				InputStream inStream=conn.getInputStream();//通过输入流获取下载数据
				int len=conn.getContentLength();//下载长度
				File apkFile = new File(saveFileName);
				FileOutputStream fs=new FileOutputStream(apkFile);
				// Each read copies up to 1204 bytes.
				byte buf[]=new byte[1204];
				int byteread=0;
				int bytesum=0;
				while((byteread=inStream.read(buf))!=-1)
				{//读取一块数据直到结尾
					bytesum+=byteread;
					fs.write(buf, 0, byteread);//将读取的数据写入输出流
					// For example, 512000 of 1024000 bytes gives 0.5 × 100 = 50. If the server
					// sends no length, getContentLength returns -1 and the result is negative.
					progress=(int)(((float)bytesum/len)*100);
					
					if (progress!=lastProgress) {
						lastProgress=progress;
						// The new RemoteViews sets only the progress bar, so the title text set in
						// onCreate is not carried onto this view.
						notification.contentView = new RemoteViews(getPackageName(), R.layout.progressbar);
						notification.contentView.setProgressBar(R.id.notif_progressbar, 100,progress,false);
						showNotification();
					}
					
				  }
				fs.close();
				inStream.close();
				// The handler ignores len and uses only the fact that the message arrived; it runs
				// on the main thread because the service creates it there.
				mHandler.obtainMessage(1, len).sendToTarget();
			} catch (Exception e) {  
				e.printStackTrace(); 
				// Clears the progress notification first, so only the failure notice with id 1004
				// remains.
				notificationManager.cancelAll();
				notifyResult("下载失败","下载更新包失败，请检查网络");
			}  
		}
	};
	

	public void downloadApk() { 
		Download download=new Download();
		Thread thread=new Thread(download);
		thread.start();
	}  
	/** 
	 * 下载完成后安装
	 */  
	private Handler mHandler = new Handler() {  
		@Override  
		public void handleMessage(Message msg) {   
			notificationManager.cancelAll();
			Intent i = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
			// context rather than an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + saveFileName),
					"application/vnd.android.package-archive");
			startActivity(i);
			// Stops the service once the installer has been launched.
			stopSelf();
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
			
			// Id 1004 is separate from the progress id 0, and FLAG_AUTO_CANCEL removes the notice
			// when it is tapped.
			notificationManager.notify(1004, notification);  
		}  

		private void showNotification() {
			// Reusing id 0 replaces the progress notification in place instead of stacking new
			// ones.
			notificationManager.notify(0, notification);    
		}  
}
