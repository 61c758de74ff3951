/*
 * Stand-in for OnekeyShare, the share front end of ShareSDK (not served by any registry): it
 * gathers the share data, show() opens the app's own edit page com.nornelio.ui.ConnectShareActivity
 * (a FakeActivity, looked up by name so this module builds on its own) for the first platform of
 * ShareSDK.getPlatformList, and share() reports the post in the log; nothing goes over the network.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.sharesdk.framework.FakeActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {
	private static final String TAG = "ShareSDK";
	private static final String EDIT_PAGE = "com.nornelio.ui.ConnectShareActivity";

	private final HashMap<String, Object> shareData = new HashMap<String, Object>();
	private String notificationTitle;
	private Context context;

	/** The icon is not used: the post is reported in the log, not in a notification. */
	public void setNotification(int icon, String title) {
		notificationTitle = title;
	}

	public void setTitle(String title) {
		shareData.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		shareData.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		shareData.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		shareData.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		shareData.put("url", url);
	}

	public void setSiteUrl(String siteUrl) {
		shareData.put("siteUrl", siteUrl);
	}

	/** The context show() was given. */
	public Context getContext() {
		return context;
	}

	/** Opens the edit page; from a worker thread it is handed to the main thread first. */
	public void show(final Context context) {
		this.context = context;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			openEditPage();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					openEditPage();
				}
			});
		}
	}

	private void openEditPage() {
		FakeActivity page;
		try {
			Class<?> c = Class.forName(EDIT_PAGE);
			page = (FakeActivity) c.getConstructor().newInstance();
			c.getMethod("setShareData", HashMap.class).invoke(page, shareData);
			c.getMethod("setParent", OnekeyShare.class).invoke(page, this);
			c.getMethod("setPlat", Platform.class).invoke(page, ShareSDK.getPlatformList(context)[0]);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("share edit page " + EDIT_PAGE + " not usable", e);
		}
		page.show(context, null);
	}

	/** Reports each post (platform and its data) in the log under the tag "ShareSDK". */
	public void share(HashMap<Platform, HashMap<String, Object>> data) {
		for (Map.Entry<Platform, HashMap<String, Object>> e : data.entrySet()) {
			Log.i(TAG, notificationTitle + ": posted to " + e.getKey().getName() + " " + e.getValue());
		}
	}
}
