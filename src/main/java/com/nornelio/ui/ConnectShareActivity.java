/*
 * A ShareSDK page for editing share text and choosing one photo before sharing to a single
 * platform through the parent OnekeyShare. Callers must call setShareData, setParent and setPlat
 * before the page opens, because onCreate reads reqData and show uses parent and plat. On open,
 * the URL is cut out of the text and shown on its own, and the photos from
 * CuisineSeeActivity.photoList fill a gallery in which one item is marked. On sharing, the edited
 * text and the URL are joined again, the marked photo becomes "imageUrl", and the map is keyed by
 * the matching entry of ShareSDK's platform list.
 */
package com.nornelio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.FakeActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nornelio.R;
import com.nornelio.internet.GetImage;
import com.nornelio.util.BitmapCache;
import com.nornelio.util.DownFile;
import com.nornelio.util.ImageWidth;
import com.nornelio.util.OnclickUtil;
import com.nornelio.util.StreamToos;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ConnectShareActivity extends FakeActivity implements  OnClickListener {
	/**
	 * Kept in the same order as ShareSDK.getPlatformList, so the index of the matching name picks
	 * the platform in show.
	 */
	String[] platformNames = { "SinaWeibo", "TencentWeibo", "QZone", "Douban" };
	/**
	 * Must contain "text" and "url" before onCreate; both are read there with toString.
	 */
	private HashMap<String, Object> reqData;
	public Platform plat;
	private Platform[] platformList;
	View share_paren;
    TextView title_icon_left; 
    EditText food_cont;
    TextView wang_zhi;
    
    Button share_foo = null;   
    LayoutInflater mInflater;
    BitmapCache  bitmapCache = null;
    View convertView = null;
    /**
     * Index of the marked photo. It points both into photoList and into myGallery's children, and
     * it starts at 0, so the first photo is marked on open.
     */
    int selected = 0; 
    /**
     * Assigned by the DownloadImage constructor.
     */
    DownFile downFile = null;
    
    private LinearLayout myGallery;
    public OnekeyShare parent;
    
	public Platform getPlat() {
		return plat;
	}

	public void setPlat(Platform plat) {
		this.plat = plat;
	}
	
	@Override
	public void onCreate() {
		activity.setContentView(R.layout.connectshare_activity);
		share_paren = activity.findViewById(R.id.share_pare);
		TextView titleText = (TextView) activity.findViewById(R.id.titletext);
		titleText.setText("分享");
		title_icon_left = (TextView) activity.findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);
		mInflater = LayoutInflater.from(activity);
		bitmapCache = BitmapCache.getInstance();
		//初始数据
		reqData.put("text",reqData.get("text").toString().replace(reqData.get("url").toString(), ""));
		
		myGallery = (LinearLayout) activity.findViewById(R.id.mygallery);  
		// Children are added in photo order, so a child's index equals its photo position. The
		// click handler in insertImage depends on this.
		for (int i = 0; i < CuisineSeeActivity.photoList.size(); i++) {
			myGallery.addView(insertImage(CuisineSeeActivity.photoList.get(i), i));  
        }
		food_cont = (EditText) activity.findViewById(R.id.food_cont);
		food_cont.setText(reqData.get("text").toString());
		wang_zhi = (TextView) activity.findViewById(R.id.wang_zhi);
		wang_zhi.setText(reqData.get("url").toString());
		share_foo = (Button) activity.findViewById(R.id.share_foo); 
		share_foo.setOnClickListener(this);
		
	} 
	
	/**
	 * Builds one gallery cell for the photo at position. The image comes from, in order: the
	 * default icon for an empty string, the memory cache, a local file, or a background download.
	 */
	private View insertImage(String img, final int position) {  
		ViewHolder holder = new ViewHolder();  
		convertView = mInflater.inflate(R.layout.chare_image_item, null);  
		holder.msg_icon = (ImageView) convertView.findViewById(R.id.itemImgImageInfo);  
		holder.msg_info = (ImageView) convertView.findViewById(R.id.itemImgImageInfotag);  
		if(position == selected){
			holder.msg_info.setVisibility(View.VISIBLE);
		}else{
			holder.msg_info.setVisibility(View.GONE);
		}
		holder.msg_icon.setTag(position);    
		holder.msg_icon.setOnClickListener(new OnClickListener() {  
	          @Override  
	          public void onClick(View v) {
	        	  // Moves the mark from the old child to the tapped one by index; tapping the
	        	  // already marked photo does nothing.
	        	  if(selected != Integer.parseInt(v.getTag().toString())){
	        		  View oldItem = myGallery.getChildAt(selected); 
	        		  ImageView oldMark = (ImageView) oldItem.findViewById(R.id.itemImgImageInfotag);  
	        		  oldMark.setVisibility(View.GONE);  
	        		  selected =Integer.parseInt(v.getTag().toString());
	        		  View newItem = myGallery.getChildAt(selected); 
	        		  ImageView newMark = (ImageView) newItem.findViewById(R.id.itemImgImageInfotag);  
	        		  newMark.setVisibility(View.VISIBLE);
	        	  }
	          }  
	      });
		if(img.equals("")){
			holder.msg_icon.setImageBitmap(StreamToos.readBitMap(activity, R.drawable.default_hand_icon));
		}else{
			//传入缩略图
			img = img.replace(ImageWidth.IMG_670_1000, ImageWidth.IMG_420_630);
			// The local file name is the part of the URL after the last slash, in lower case, e.g.
			// ".../Dish.JPG" becomes "/data/data/com.nornelio/yami/dish.jpg".
			String localPath = "/data/data/com.nornelio/yami/"+img.substring(img.lastIndexOf("/")+1, img.length()).toLowerCase();
			File file = new File(localPath);
			Bitmap iconBitmap = bitmapCache.getBitmap(img);//得到缓存图片
			if (iconBitmap != null) {
				holder.msg_icon.setImageBitmap(iconBitmap);
			}else if(file.exists()){
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;  
				// A sample size of 2 halves each side, so a 1000x1500 file decodes to 500x750,
				// about a quarter of the memory.
				opt.inSampleSize = 2;
				opt.inInputShareable=true;
				opt.inPurgeable = true;
				Bitmap bitmap = BitmapFactory.decodeFile(localPath, opt);
				// The cache key is the thumbnail URL, so a later cell for the same photo hits the
				// cache.
				bitmapCache.putSoftReference(bitmap, img);
				holder.msg_icon.setImageBitmap(bitmap);
			}else{
				// The download runs on its own thread and fills the view there; this method
				// returns the cell at once.
				GetImage image = new GetImage(holder.msg_icon, img, activity,false);
				Thread thread = new Thread(image);
				thread.start();
			}
		}
		return convertView;    
	  }  
	
/** 初始数据*****************************************************************************************************************/
	public void setShareData(HashMap<String, Object> reqData) {
		this.reqData = reqData;
	}
	
	@Override
	public void show(Context context, Intent intent) {
		super.show(context, intent);
	}

	public void setParent(OnekeyShare parent) {
		this.parent = parent;
	}
	
public void show() {
	// Blank text, such as "  " after trim, only shows a toast; nothing is shared and the page
	// stays open.
	if(food_cont.getText().toString().trim().equals("")){
		Toast.makeText(activity,"说两句吧~", Toast.LENGTH_SHORT).show();
	}else{
		// 需要放到原来的ShareData
		platformList = ShareSDK.getPlatformList(parent.getContext());
		HashMap<Platform, HashMap<String, Object>> shareData = new HashMap<Platform, HashMap<String, Object>>();
		// 更新数据
		reqData.put("imageUrl",CuisineSeeActivity.photoList.get(selected));
		reqData.put("text",food_cont.getText().toString());
		// sinareqData refers to the same map as reqData, so the line below also changes
		// sinareqData's text.
		HashMap<String, Object> sinareqData = reqData;
		// Joins the edited text and the URL with a space, e.g. "Tasty" and "U" give "Tasty U".
		reqData.put("text",reqData.get("text").toString()+" "+reqData.get("url").toString());
	// A name in platformNames at index i selects platformList[i]. If no name matches, shareData stays
	// empty but share is still called.
	if (plat.getName().equals(this.platformNames[0])) {
		// For the first name, the fixed suffix is appended after the URL that is already in the
		// text.
		sinareqData.put("text", sinareqData.get("text").toString() + "（分享自 @示例账号）  ");
		shareData.put(platformList[0], sinareqData);
	} else if (plat.getName().equals(this.platformNames[1])) {
		shareData.put(platformList[1], reqData);
	} else if (plat.getName().equals(this.platformNames[2])) {	
		shareData.put(platformList[2], reqData);
	} else if (plat.getName().equals(this.platformNames[3])) {
		shareData.put(platformList[3], reqData);
	}
	    	// The page closes right after handing the data to the parent, whether or not a
	    	// platform matched.
	    	parent.share(shareData);
	    	finish();
			activity.overridePendingTransition(R.anim.activity_intent_back_stop,
					R.anim.activity_intent_back_start);
		}
	}

	@Override
	public void onClick(View v) {
		// A tap the helper reports as a fast double click is dropped, so one tap cannot share
		// twice.
		if (!OnclickUtil.isFastDoubleClick()){
			if (v.getId() == R.id.title_icon_left) {
				title_icon_left.setEnabled(true);
				finish();
				activity.overridePendingTransition(R.anim.activity_intent_back_stop,
						R.anim.activity_intent_back_start);
			}
			if(v.getId() == R.id.share_foo){
				show();
			}
		}
	}
	
	/*******************************************************************************************************************************************/
	class ViewHolder {  
        ImageView msg_icon;  
        ImageView msg_info;
    }
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	/**
	 * Loads one image from its local file when that exists; otherwise it fetches the image over
	 * HTTP, decodes it and saves it through downFile. The result goes to mHandler with what 1.
	 */
	class DownloadImage implements Runnable {
		long totalSize;
		String path = "";
		Bitmap bitmap = null;

		public DownloadImage(String path) {
			this.path = path;
			downFile = new DownFile();
		}

		@Override
		public void run() {
			try {
				long startTime = System.currentTimeMillis();
				// Uses the same lower-cased file-name scheme as insertImage, so both look in the
				// same cache directory.
				String localPath = "/data/data/com.nornelio/yami/"+path.substring(path.lastIndexOf("/")+1, path.length()).toLowerCase();
				File file = new File(localPath);
				if(file.exists()){
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = false;
					opt.inPreferredConfig = Bitmap.Config.RGB_565;  
					opt.inInputShareable=true;
					opt.inPurgeable = true;
					bitmap = BitmapFactory.decodeFile(localPath, opt);
				}else{
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(path);
					HttpResponse response = client.execute(get);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;  
					options.inInputShareable=true;
					options.inPurgeable = true;
					bitmap = BitmapFactory.decodeStream(response.getEntity().getContent(), null, options);
					downFile.saveFile(bitmap, path);
					long endTime = System.currentTimeMillis();
					// A fetch that finishes in under 1000 ms waits another 500 ms, e.g. a 300 ms
					// fetch posts after about 800 ms.
					if (endTime - startTime < 1000) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Posted even when loading failed, in which case the message carries a null bitmap.
			mHandler.obtainMessage(1, bitmap).sendToTarget();
		}
	}
	
}
