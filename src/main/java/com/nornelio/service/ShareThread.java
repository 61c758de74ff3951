/*
 * Opens the OnekeyShare share screen from an AsyncTask. The first argument is a link used as title
 * link, URL, site URL and text suffix, and the second is an image URL. The task returns null and
 * onPostExecute does nothing.
 */
package com.nornelio.service;

import android.content.Context;
import android.os.AsyncTask;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nornelio.R;

public class ShareThread extends AsyncTask<String, Integer, String>{
	
	public Context context;
	
	public ShareThread(Context context){
		this.context=context;
	}
	
	@Override
	protected void onPostExecute(String result) {
		
	}

	@Override
	protected String doInBackground(String... params) {
		// Needs at least two parameters; fewer throw ArrayIndexOutOfBoundsException on this
		// background thread.
		showShare(params[0],params[1]);
		return null;
	}
	
	
	private void showShare(String footlink,String img) {
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.logo, "分享");
		// title标题
		oks.setTitle("吖米美食");
		// titleUrl跳转链接
		oks.setTitleUrl(footlink);
		// text是分享文本
		oks.setText("吖米美食分享    "+footlink);
		// imageUrl是图片的网络路径
		oks.setImageUrl(img);
		// url链接
		oks.setUrl(footlink);
		// siteUrl网站地址
		oks.setSiteUrl(footlink);
		// 启动分享GUI
		oks.show(context);
	}

}
