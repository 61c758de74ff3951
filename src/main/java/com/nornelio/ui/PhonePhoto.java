/*
 * Lets the user choose images and returns their file paths and media IDs to the caller with result
 * code 5, inside a Bundle stored under "bundle" with the keys "filename" and "fileid". onCreate
 * shows a progress dialog and starts PhotoScan on a worker thread. PhotoScan walks Camera-bucket
 * JPEGs from newest to oldest, adds each one to list and to the adapter, posts its path to
 * allPaths on the UI thread, and messages mHandler so the grid refreshes in batches. Grid taps
 * toggle a selection, with a limit of 20 counted from the caller's imageNewSize. The album button
 * instead returns a single image picked through another app.
 */
package com.nornelio.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.adapter.MuAdapter;
import com.nornelio.util.BitmapCache;
import com.nornelio.util.OnclickUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhonePhoto extends BaseActivity implements OnClickListener,
		OnScrollListener {// 本地相片
	Dialog dialog = null;
	/**
	 * Static, so it is shared with other code; it is set to the BitmapCache singleton in onCreate.
	 */
	public static BitmapCache bitmapCache = null;
	private GridView imageGrid = null;
	/**
	 * Grid positions index this list, and it is only appended to on the UI thread, so it can trail
	 * list while a scan is running.
	 */
	private ArrayList<String> allPaths = null;
	private ArrayList<String> selectedIds = null;
	private MuAdapter mAdapter = null;
	public static String imageID = "imageID";
	TextView title_icon_left;
	TextView title_icon_right;
	int clicknum = 0;
	ArrayList<String> selectedPaths = null;
	/**
	 * Starts as the caller's count of images already chosen and changes with every toggle, so the
	 * 20-image cap covers both.
	 */
	int imageNewSize = 0;
	/**
	 * When this is 1, leaving by cancel or Back also calls ChareActivity.activity.onHome().
	 */
	int actionh = 0;
	TextView albumPicker = null;
	private final String IMAGE_TYPE = "image/*";
	private final int IMAGE_CODE = 0;
	PhotoScan photoScan = null;
	Thread thread = null;
	/**
	 * 5 × 1024 × 1024 = 5,242,880 bytes. The scan and the album pick both skip empty files and any
	 * file above this size.
	 */
	private final long ImageSize = 1024 * 1024 * 5;// 图片最大不超过5M

	/**
	 * Receives the running image count from PhotoScan and refreshes the grid only every pagesize
	 * images, e.g. at 4, 8, 12. PhotoScan sends 0 when the scan ends, which refreshes a final smaller
	 * batch.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int imageCount = (Integer) msg.obj;
			if ((imageCount % pagesize) == 0) {
				mAdapter.notifyDataSetChanged();// 通知MyAdapter刷新
			}
		}
	};
	/**
	 * Each entry maps imageID, "tag" and "path" for one scanned image. The scan thread appends to
	 * it and getData reads from it.
	 */
	ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();// 图片文件List
	/**
	 * The page count, recomputed as the ceiling of list.size() / pagesize after each image is
	 * added.
	 */
	int page = 0;
	int pagenow = 1;
	int pagesize = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.phonephoto_activity);
		// Keeps the screen on while the scan and the selection run.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_sethand);
		bitmapCache = BitmapCache.getInstance();
		allPaths = new ArrayList<String>();
		selectedIds = new ArrayList<String>();
		selectedPaths = new ArrayList<String>();
		imageNewSize = getIntent().getIntExtra("imageNewSize", 0);
		actionh = getIntent().getIntExtra("actionh", 0);
		((TextView) findViewById(R.id.titletext)).setText("选择相片");
		mAdapter = new MuAdapter(this);
		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.cencel);
		title_icon_right = (TextView) findViewById(R.id.title_icon_right);
		title_icon_right.setBackgroundResource(R.drawable.icon_que_seletor);
		title_icon_left.setOnClickListener(this);
		title_icon_right.setOnClickListener(this);
		albumPicker = (TextView) findViewById(R.id.wang_zhi);
		albumPicker.setOnClickListener(this);
		albumPicker.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					albumPicker.setBackgroundResource(R.color.gray3);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					albumPicker.setBackgroundResource(R.color.black);
				}
				return false;
			}
		});
		imageGrid = (GridView) this.findViewById(R.id.hand_grid);
		imageGrid.setSelector(R.color.gray3);
		try {
			// The dialog must exist before the thread starts, because PhotoScan cancels it when the
			// scan ends.
			showProgress("正在读取，请稍候");
			thread = null;
			photoScan = new PhotoScan();
			thread = new Thread(photoScan);
			thread.start();
		} catch (Exception e) {
			// If the dialog or the thread fails to start, the grid never gets its adapter or its
			// listeners.
			return;
		}
		
		imageGrid.setOnScrollListener(this);
		imageGrid.setFocusable(true);
		imageGrid.setEnabled(true);
		imageGrid.setAdapter(mAdapter);
		imageGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mAdapter.notifyDataSetChanged();
				// The position indexes both allPaths and mAdapter.mList, so both must hold the
				// images in the same order.
				if (selectedPaths.contains(allPaths.get(position))) {
					selectedPaths.remove(allPaths.get(position));
					selectedIds.remove(mAdapter.mList.get(position).get(imageID));
					imageNewSize--;
					mAdapter.mList.get(position).put("tag", "false");
				} else if (imageNewSize < 20) {
					selectedPaths.add(allPaths.get(position));
					selectedIds.add(mAdapter.mList.get(position).get(imageID));
					imageNewSize++;
					mAdapter.mList.get(position).put("tag", "true");
				} else {
					Toast.makeText(getApplicationContext(), "亲，图片已经20张了",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	/**
	 * Returns page pagenumber, counted from 1, as a slice of list, or null when pagenumber exceeds
	 * page. For example, with 10 images and a pagesize of 4, page is 3. getData(2) gives count 4
	 * and 6 > 4, so items 4 to 7 are returned. getData(3) gives count 8 with 2 remaining, so items
	 * 8 and 9 are returned.
	 */
	public ArrayList<Map<String, String>> getData(int pagenumber) {
		ArrayList<Map<String, String>> pageItems = null;
		if (page >= pagenumber) {
			pageItems = new ArrayList<Map<String, String>>();
			int count = (pagenumber - 1) * pagesize;
			if ((list.size() - count) > pagesize) {
				for (int i = count; i < (pagesize + count); i++) {
					pageItems.add(list.get(i));
				}
			} else {
				int remaining = (list.size() - count);
				for (int i = count; i < (count + remaining); i++) {
					pageItems.add(list.get(i));
				}
			}
		}
		return pageItems;
	}

	ProgressDialog progressDialog = null;

	/**
	 * The dialog can be dismissed with Back but not by touching outside it, and PhotoScan cancels
	 * it when the scan ends.
	 */
	public void showProgress(String message) {// 转圈圈
		progressDialog = new ProgressDialog(this);// 转圈圈
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public void onClick(View v) {
		// Ignores taps that OnclickUtil treats as a fast double click, so one tap cannot finish
		// the activity twice or open two pickers.
		if (!OnclickUtil.isFastDoubleClick()) {
			if (v.getId() == R.id.title_icon_left) {
				if (actionh == 1) {
					ChareActivity.activity.onHome();
				}
				// Clearing the field does not stop a running PhotoScan thread.
				thread = null;
				finish();
				overridePendingTransition(R.anim.activity_intent_back_stop,
						R.anim.activity_intent_back_start);
			}
			if (v.getId() == R.id.wang_zhi) {
				// Asks any app that provides images for one image; the result comes back to
				// onActivityResult under IMAGE_CODE.
				Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
				getAlbum.setType(IMAGE_TYPE);
				startActivityForResult(getAlbum, IMAGE_CODE);
			}

			if (v.getId() == R.id.title_icon_right) {
				thread = null;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("filename", selectedPaths);
				bundle.putStringArrayList("fileid", selectedIds);
				intent.putExtra("bundle", bundle);
				// Uses the same result code and extras layout as the album pick in
				// onActivityResult, so the caller reads both the same way.
				setResult(5, intent);
				overridePendingTransition(R.anim.activity_intent_back_stop,
						R.anim.activity_intent_back_start);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			if (requestCode == IMAGE_CODE) {
				Uri originalUri = data.getData(); // 获得图片的uri
				String[] proj = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media._ID };
				Cursor cursor = getContentResolver().query(originalUri, proj,
						null, null, null);
				// Another app's provider may give no cursor, no row or no path: the file then
				// does not exist.
				String path = null;
				if (cursor != null && cursor.moveToFirst()) {
					path = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				// 获得用户选择的图片的存储MediaStore.Images.Media.DATA字段
				File file = new File(path == null ? "" : path);
				// Applies the same existence and size limits as the scan.
				if (file.exists() && (file.length() != 0)
						&& (file.length() <= ImageSize)) {
					thread = null;
					// The cursor still sits on its first row here, because a path was only read
					// after moveToFirst succeeded.
					String pathid = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
					// An album pick replaces any grid selection, so exactly one image is returned.
					selectedPaths.clear();
					selectedIds.clear();
					selectedIds.add(pathid);
					selectedPaths.add(path);
					imageNewSize++;
					Log.e("PhonePhoto", path);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("filename", selectedPaths);
					bundle.putStringArrayList("fileid", selectedIds);
					intent.putExtra("bundle", bundle);
					setResult(5, intent);
					overridePendingTransition(R.anim.activity_intent_back_stop,
							R.anim.activity_intent_back_start);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "图片不存在，是系统缓存",
							Toast.LENGTH_SHORT).show();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Runs on the worker thread started in onCreate. list, page and mAdapter are touched from this
	 * thread and from the UI thread.
	 */
	public class PhotoScan implements Runnable {

		@Override
		public void run() {
			// 获取SDcard
			long startTime = System.currentTimeMillis();
			Uri mImageUri = Media.EXTERNAL_CONTENT_URI;
			// 只查询相机目录下的jpg图片
			String[] projection = { MediaStore.Images.Media._ID,
					Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
			// The two placeholders are bound in order to "image/jpeg" and "Camera" from
			// selectionArg.
			String selection = MediaStore.Images.Media.MIME_TYPE + "=? and "
					+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
			String[] selectionArg = {"image/jpeg","Camera" };// 定义查询的参数
			// The sort is ascending by DATE_ADDED, and the loop below walks from last to first, so
			// the newest images come first.
			String sortOrder = MediaStore.Images.Media.DATE_ADDED;//按照从最新拍摄的顺序排序
			Cursor mCursor = getContentResolver().query(mImageUri, projection,
					selection, selectionArg, sortOrder);
			if (null != mCursor) {
				try {
					// On an empty cursor the position ends at -1, so the loop body never runs.
					mCursor.moveToLast();
					// The loop ends when moveToPrevious steps before the first row and the
					// position becomes -1.
					while (mCursor.getPosition() >= 0) {
						String path = mCursor.getString(mCursor
								.getColumnIndex(Media.DATA));
						File file = new File(path);
						if (file.exists() && (file.length() != 0)
								&& (file.length() <= ImageSize)) {
							HashMap<String, String> pictureMap = new HashMap<String, String>();
							pictureMap.put(
									imageID,
									mCursor.getString(mCursor
											.getColumnIndex(MediaStore.Images.Media._ID)));
							pictureMap.put("tag", "false");
							pictureMap.put("path", path);
							list.add(pictureMap);
							// Posted to the UI thread because the grid's click handler reads
							// allPaths there.
							runOnUiThread(new Runnable() {
								public void run() {
									allPaths.add(path);
								}
							});
							// For example, 9 images give 9 / 4 = 2 with remainder 1, so page
							// becomes 3.
							page = list.size() / pagesize;
							if ((list.size()) % pagesize > 0) {
								++page;
							}
							mAdapter.getData(pictureMap);
							// Sends the running count, and mHandler refreshes only at multiples of
							// pagesize.
							mHandler.obtainMessage(1, list.size())
									.sendToTarget();
							if (mCursor
									.getString(
											mCursor.getColumnIndex(Media.DATA))
									.equals("/mnt/sdcard/DCIM/Camera/pic.jpg")) {
								Log.i("taa", mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
							}
						}
						mCursor.moveToPrevious();
					}
				} catch (Exception e) {
				} finally {
					mCursor.close();
					// Zero is a multiple of pagesize, so this last message always refreshes the
					// grid for a final partial batch.
					mHandler.obtainMessage(1, 0).sendToTarget();
					long endTime = System.currentTimeMillis();
					// A scan that takes under a second waits another 500 ms, so the progress
					// dialog does not just flash on screen.
					if ((endTime - startTime) < 1000) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (progressDialog != null) {
						progressDialog.cancel();
					}
				}
			}
		}
	}

	/**
	 * Back finishes the activity and is consumed. Any other key goes to the default handling
	 * through the short-circuit in the return.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听手机回退键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (actionh == 1) {
				ChareActivity.activity.onHome();
			}
			thread = null;
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop,
					R.anim.activity_intent_back_start);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * When scrolling stops on the last item, the grid refreshes to show images the scan has added
	 * since.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 当不滚动时
		case OnScrollListener.SCROLL_STATE_IDLE:
			// 判断滚动到底部
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

}
