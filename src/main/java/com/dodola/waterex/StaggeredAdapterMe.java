/*
 * Binds food posts held as DuitangInfo items to recycled infos_list rows. Each row shows a trimmed
 * caption, a photo count, like and comment counts, an optional shop name and the photo, while the
 * user row stays hidden. getView fills each row from mInfos and tags the picture with its item, so
 * onClick can open the detail screen for that item. Rows are added through addItemLast and
 * addItemTop, and this adapter does not call notifyDataSetChanged itself. trimToBytes and
 * replaceBlank shorten text to a UTF-8 byte budget.
 */
package com.dodola.waterex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dodola.model.DuitangInfo;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.nornelio.R;
import com.nornelio.adapter.HomeAttenAdapter;
import com.nornelio.ui.CuisineSeeActivity;
import com.nornelio.ui.IndexActivity;
import com.nornelio.ui.NetworkErr;
import com.nornelio.util.BitmapCache;
import com.nornelio.util.NetworkHelp;
import com.nornelio.util.OnclickUtil;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主页面美食配置
 */
public class StaggeredAdapterMe extends BaseAdapter implements View.OnClickListener {

	public List<Integer> list = new ArrayList<Integer>();
	ImageFetcher mImageFetcher;
	/**
	 * Backing list for getCount, getItem and getView, so a valid position is 0 to size-1.
	 */
	public LinkedList<DuitangInfo> mInfos;
	Context context;
	/**
	 * Checked before every image load, so a bitmap that is already cached shows at once.
	 */
	BitmapCache bitmapCache = null;
	HomeAttenAdapter.FoodSo foodSo = null;

	/**
	 * 适配器的构造函数
	 * @param context
	 * @param imageFetcher
	 */
	public StaggeredAdapterMe(Context context, ImageFetcher imageFetcher) {
		mInfos = new LinkedList<DuitangInfo>();
		mImageFetcher = imageFetcher;
		this.context = context;
		bitmapCache = BitmapCache.getInstance();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		DuitangInfo duitangInfo = mInfos.get(position);

		// Only a new row is inflated and looked up; a recycled convertView already carries its
		// ViewHolder as tag.
		if (null == convertView) {
			// 导入布局
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.infos_list, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.news_pic);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.news_title);
			holder.PhotoCount = (TextView) convertView
					.findViewById(R.id.icon_num);
			holder.likecount = (TextView) convertView
					.findViewById(R.id.likecount);
			holder.msgcount = (TextView) convertView.findViewById(R.id.msgcount);
			holder.shopname = (TextView) convertView.findViewById(R.id.shopname);
			holder.shop = convertView.findViewById(R.id.shop);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.user_conn = convertView.findViewById(R.id.user_conn);
			convertView.setTag(holder);
		}

		// Each branch below sets visibility both ways, because a recycled row keeps whatever state
		// the previous item left.
		holder = (ViewHolder) convertView.getTag();
		// Width fills the parent and height is IndexActivity.ItemWidth, applied again on every
		// bind.
		holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				(IndexActivity.ItemWidth)));
		// Only an exactly empty caption hides the text; a whitespace-only caption stays visible,
		// and trimToBytes turns it into an empty string.
		if (duitangInfo.getContent().equals("")) {
			holder.contentView.setVisibility(View.GONE);
		} else {
			holder.contentView.setVisibility(View.VISIBLE);
			try {
				holder.contentView.setText(trimToBytes(duitangInfo.getContent(), 90, "……"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// The count label appears only for two or more photos; for example, 3 shows as "3张".
		if (duitangInfo.getPhotoCount() <= 1) {
			holder.PhotoCount.setVisibility(View.GONE);
		} else {
			holder.PhotoCount.setVisibility(View.VISIBLE);
			holder.PhotoCount.setText(duitangInfo.getPhotoCount() + "张");
		}
		holder.likecount.setText(duitangInfo.getLikeCount() + "");
		holder.msgcount.setText(duitangInfo.getCommentCount() + "");

		// A missing shop and a shop id of 0 both hide the shop row; otherwise the name is cut to
		// 25 UTF-8 bytes.
		if (duitangInfo.getShop()==null) {
			holder.shop.setVisibility(View.GONE);
		}else{
			if (duitangInfo.getShop().getId() == 0) {
				holder.shop.setVisibility(View.GONE);
			}else{
				holder.shop.setVisibility(View.VISIBLE);
				try {
					holder.shopname.setText(trimToBytes(duitangInfo.getShop().getShopName(), 25, "…"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Every "s_" in the URL becomes "360_360_", so .../s_a.jpg becomes .../360_360_a.jpg; that
		// rewritten URL is the key for both the cache and the fetcher.
		String photoUrl = duitangInfo.getPhoto().replace("s_", "360_360_");
		// A cache hit sets the bitmap directly; a miss hands the URL and the view to ImageFetcher.
		if (bitmapCache.getBitmap(photoUrl) != null) {
			holder.imageView.setImageBitmap(bitmapCache.getBitmap(photoUrl));
		} else {
			mImageFetcher.loadImage(photoUrl, holder.imageView);
		}
		
		// The picture's tag carries the item, so onClick can read it without knowing the position.
		holder.imageView.setTag(duitangInfo);
		holder.imageView.setOnClickListener(this);
		// The user row is always hidden here, so avatar, username and time are never filled.
		holder.user_conn.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * 获取列表个数
	 */
	@Override
	public int getCount() {
		return mInfos.size();
	}

	/**
	 * 根据位置获取数据项
	 */
	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	/**
	 * 获取列表id
	 */
	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	/**
	 * Appends in the given order; the list view shows the new rows only after the caller refreshes
	 * it.
	 */
	public void addItemLast(List<DuitangInfo> datas) {
		mInfos.addAll(datas);
	}

	/**
	 * Each item is pushed to the front in turn, so the batch ends up reversed: adding [a, b] to
	 * [x] gives [b, a, x].
	 */
	public void addItemTop(List<DuitangInfo> datas) {
		for (DuitangInfo info : datas) {
			mInfos.addFirst(info);
		}
	}

	/**
	 * Holds the looked-up child views of one row and is stored as the row's tag; timeView is never
	 * looked up.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView contentView;
		TextView PhotoCount;
		TextView likecount, msgcount, shopname;
		ImageView avatar;
		TextView username, time;
		TextView timeView;
		View shop, user_conn;

	}

	@Override
	public void onClick(View v) {
		// A click flagged as a fast repeat does nothing.
		if (OnclickUtil.isFastDoubleClick()) {

		} else {
			// Both paths cast context to Activity for the transition, so the adapter must be built
			// with an Activity.
			if (NetworkHelp.isNetworkAvailable(context)) {
				if (v.getId() == R.id.news_pic) {

					DuitangInfo food = (DuitangInfo) v.getTag();
					Intent intent = new Intent(context, CuisineSeeActivity.class);
					intent.putExtra("foodid", food.getId());
					intent.putExtra("userid", food.getUser().getUserId());
					// shopid is 0 when the item has no shop or its shop id is 0; otherwise it is
					// the shop's id.
					if (food.getShop()!=null) {
						if (food.getShop().getId() != 0) {
							intent.putExtra("shopid", food.getShop().getId());
						}else{
							intent.putExtra("shopid", 0);
						}
					}else{
						intent.putExtra("shopid", 0);
					}
					
					
					context.startActivity(intent);

					((Activity) context).overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);

				}
				
			} else {
				Intent intent = new Intent(context, NetworkErr.class);
				context.startActivity(intent);

				((Activity) context).overridePendingTransition(
						R.anim.activity_intent_start,
						R.anim.activity_intent_stop);
			}
		}

	}
	
	/**
	 * 
	 * 按UTF-8字节长度从左侧截取字符串，超出时换行符替换为空格并追加后缀
	 * 
	 * @param original
	 *            需要截取的字符串
	 * @param byteLen
	 *            字节长度
	 * @param suffix
	 *            超出截取后添加的后缀
	 * @return 按字节长度截取后的字符串
	 * 
	 * @throws UnsupportedEncodingException
	 * 
	 */
	protected String trimToBytes(String original, int byteLen, String suffix)
			throws UnsupportedEncodingException {
		String encoding="utf-8";
		boolean isRightTruncation=true;
		// Null or whitespace-only input yields an empty string.
		if (null == original || "".equals(original.trim())) {
			return "";
		}
		if (null == encoding || "".equals(encoding)) {
			throw new UnsupportedEncodingException("subStrByByteLen方法，必须指定编码格式");
		}

		// A byteLen at or above the UTF-8 length returns the original untouched, newlines
		// included; only a truncated string is flattened and given the suffix.
		byte[] bytes = original.getBytes(encoding);
		if (byteLen <= 0) {
			return "";
		} else if (byteLen < bytes.length) {
			String retString = null;
			int tempLen = 0;
			if (isRightTruncation) {
				// Decoding the first byteLen bytes gives the count of characters to keep; if the
				// cut splits a multibyte character, the byte check below drops that last
				// character. For example, "abcdef" with byteLen 4 gives "abcd", which stays at 4
				// bytes and becomes "abcd …".
				tempLen = (new String(bytes, 0, byteLen, encoding)).length();
				retString = original.substring(0, tempLen);
				if (null != retString && !"".equals(retString.trim())
						&& retString.getBytes(encoding).length > byteLen) {
					retString = original.substring(0, tempLen - 1);
				}
			} else {
				tempLen = (new String(bytes, 0, bytes.length - byteLen + 1, encoding)).length() - 1;
				retString = original.substring(tempLen);
				if (null != retString && !"".equals(retString.trim())
						&& retString.getBytes(encoding).length > byteLen) {
					retString = original.substring(tempLen + 1);
				}
			}
			// Newlines become spaces, and a space goes before the suffix, so the result can be
			// longer than byteLen.
			retString=replaceBlank(retString);
			retString=retString+" "+suffix;
			return retString;
		} else {
			return original;
		}
	}

	/**
	 * 将换行符替换为空格
	 * @param str
	 * @return
	 */
	public String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// Only "\n" is matched, so "\r" stays; null input returns an empty string.
			Pattern p = Pattern.compile("\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll(" ");
		}
		return dest;
	}

	/**
	 * 时间转换
	 * @param time
	 * @return
	 */
	public String getTime(String time) {

		// Input in the form "yyyy-MM-dd HH:mm:ss" comes back as "yyyy/MM/dd HH:mm", with the
		// seconds dropped; text that fails to parse is returned unchanged.
		SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = parseFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return time;
		}

		SimpleDateFormat showFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		return showFormat.format(date);

	}
}
