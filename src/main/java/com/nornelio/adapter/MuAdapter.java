/*
 * Backs the photo-picker grid, where each row is a map of string keys holding a media-store image
 * id. A scanning thread feeds rows through getData, which queues each add on the main looper so
 * that mList only changes on the UI thread. getView reuses row views through ViewHolder and takes
 * each thumbnail from the shared BitmapCache, asking MediaStore for a micro thumbnail when the
 * cache has none.
 */
package com.nornelio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nornelio.R;
import com.nornelio.ui.PhonePhoto;
import com.nornelio.util.BitmapCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 相册选择页的网格：每行是一张图片，键为 PhonePhoto.imageID（媒体库 id）、"tag"（"true" 为已选）
 * 和 "path"。显示媒体库缩略图，已选的显示选中标记。
 */
public class MuAdapter extends BaseAdapter {

	/**
	 * getView reads this list on the main thread, and getData writes to it only through handler,
	 * so both reads and writes stay on that thread.
	 */
	public List<Map<String, String>> mList = new ArrayList<Map<String, String>>();

	private Context context;
	private LayoutInflater mInflater;
	private BitmapCache bitmapCache;
	/**
	 * Bound to the main looper, so posted rows are added on the UI thread whichever thread calls
	 * getData.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public MuAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		bitmapCache = BitmapCache.getInstance();
	}

	/**
	 * 追加一行。由扫描线程调用，所以在主线程加入 mList；刷新由 PhonePhoto 负责。
	 */
	public void getData(final Map<String, String> row) {
		// The add runs later, so getCount does not include the row until the posted Runnable has
		// run.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mList.add(row);
			}
		});
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.phonephoto_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.itemImgImageInfo);
			holder.tag = (ImageView) convertView.findViewById(R.id.itemImgImageInfotag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> row = mList.get(position);
		String id = row.get(PhonePhoto.imageID);
		// The cache is keyed by the media-store id string; on a miss a MICRO_KIND thumbnail is
		// read and stored under the same key, so scrolling back reuses it.
		Bitmap bitmap = bitmapCache.getBitmap(id);
		if (bitmap == null) {
			// The id must be numeric text, since Long.parseLong throws NumberFormatException
			// otherwise.
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
					Long.parseLong(id), MediaStore.Images.Thumbnails.MICRO_KIND, null);
			bitmapCache.putSoftReference(bitmap, id);
		}
		holder.image.setImageBitmap(bitmap);
		// Only the exact string "true" shows the check mark; null, "false" or any other value
		// hides it with GONE.
		if ("true".equals(row.get("tag"))) {
			holder.tag.setVisibility(View.VISIBLE);
		} else {
			holder.tag.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches both child lookups on a recycled view, so findViewById runs only when a new view is
	 * inflated.
	 */
	static class ViewHolder {
		ImageView image;
		ImageView tag;
	}

}
