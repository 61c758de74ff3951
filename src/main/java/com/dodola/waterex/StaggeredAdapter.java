/*
 * Binds a LinkedList of DuitangInfo items to infos_list rows through a ViewHolder cached in each
 * row's tag, filling text, counts, shop, user, time, photo and avatar. Images come from the shared
 * BitmapCache first and the ImageFetcher otherwise. getView also makes this adapter the click
 * listener for each row's photo and user area, storing the item on the photo's tag and the user id
 * on the user area's tag. onClick reads those tags back to open the food or friend screen, or an
 * error screen when there is no network. The context must be an Activity, because onClick casts it
 * to apply transitions.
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
import com.nornelio.entity.User;
import com.nornelio.ui.CuisineSeeActivity;
import com.nornelio.ui.FriendActivity;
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

public class StaggeredAdapter extends BaseAdapter implements View.OnClickListener {

	public List<Integer> list = new ArrayList<>();

	/**
	 * Public and built in the constructor; getCount, getItem and getView read it by position, so
	 * callers changing it must call notifyDataSetChanged themselves.
	 */
	public LinkedList<DuitangInfo> mInfos = null;
	ImageFetcher mImageFetcher = null;
	/**
	 * Singleton from BitmapCache.getInstance, consulted before any image request.
	 */
	BitmapCache bitmapCache = null;
	Context context = null;
	HomeAttenAdapter.FoodSo foodSo = null;

	public StaggeredAdapter(Context context, ImageFetcher imageFetcher) {
		mInfos = new LinkedList<DuitangInfo>();
		this.mImageFetcher = imageFetcher;
		this.context = context;
		bitmapCache = BitmapCache.getInstance();
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DuitangInfo duitangInfo = mInfos.get(position);
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder and still show the old item's values, so every field below is reset on both
		// branches.
		if (convertView == null) {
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
			holder.username = (TextView) convertView
					.findViewById(R.id.username);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.user_conn = convertView.findViewById(R.id.user_conn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 等宽高
		holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, IndexActivity.ItemWidth));

		// Whitespace-only content passes this check and stays visible, but trimToBytes returns "" for
		// it.
		if (duitangInfo.getContent().equals("")) {
			// Empty content hides the text view; otherwise the text is cut to 90 UTF-8 bytes and
			// longer text ends in " ……".
			holder.contentView.setVisibility(View.GONE);
		} else {
			holder.contentView.setVisibility(View.VISIBLE);
			try {
				holder.contentView.setText(trimToBytes(duitangInfo.getContent(),90,"……"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// A badge appears only for two or more photos; 3 shows "3张".
		if (duitangInfo.getPhotoCount() <= 1) {
			holder.PhotoCount.setVisibility(View.GONE);
		} else {
			holder.PhotoCount.setVisibility(View.VISIBLE);
			holder.PhotoCount.setText(duitangInfo.getPhotoCount() + "张");
		}

		// Adding "" turns the int into a String, because TextView.setText(int) would treat the
		// number as a resource id.
		holder.likecount.setText(duitangInfo.getLikeCount() + "");
		holder.msgcount.setText(duitangInfo.getCommentCount() + "");

		// The shop row is hidden when the shop is null or has id 0; otherwise its name is cut to
		// 25 bytes with "…".
		if (duitangInfo.getShop() == null) {
			holder.shop.setVisibility(View.GONE);
		} else {
			if(duitangInfo.getShop().getId()==0){
				holder.shop.setVisibility(View.GONE);
			}else{
				holder.shop.setVisibility(View.VISIBLE);
				try {
					holder.shopname.setText(trimToBytes(duitangInfo.getShop().getShopName(),25,"…"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
		}

		User user = duitangInfo.getUser();
		holder.username.setText(user.getNickName().toString());
		holder.time.setText(getTime(duitangInfo.getPostTime()));

		// Every "s_" in the photo URL is rewritten, and that rewritten URL is both the cache key
		// and what ImageFetcher loads.
		String photoUrl = duitangInfo.getPhoto().replace("s_", "360_360_");
		if (bitmapCache.getBitmap(photoUrl) != null) {
			holder.imageView.setImageBitmap(bitmapCache.getBitmap(photoUrl));
		} else {
			mImageFetcher.loadImage(photoUrl, holder.imageView);
		}
		// onClick casts this tag back to DuitangInfo to read the food, shop and user ids.
		holder.imageView.setTag(duitangInfo);

		// An empty avatar string uses the bundled default icon so a recycled row does not keep the
		// previous avatar.
		if (!user.getAvatar().equals("")) {
			String avatarUrl = user.getAvatar().replace("s_", "50_50_");
			if (bitmapCache.getBitmap(avatarUrl) != null) {
				holder.avatar.setImageBitmap(bitmapCache.getBitmap(avatarUrl));

			} else {
				mImageFetcher.loadImage(avatarUrl, holder.avatar);
			}
		} else {
			// 用户头像默认设置
			holder.avatar.setImageResource(R.drawable.default_hand_icon);
		}

		// 用户tag和点击
		holder.imageView.setOnClickListener(this);
		// onClick turns this tag into an int with Integer.parseInt on its toString, so the id's
		// text must be a plain integer.
		holder.user_conn.setTag(duitangInfo.getUser().getUserId());
		holder.user_conn.setOnClickListener(this);

		return convertView;
	}

	// 成员内部类
	class ViewHolder {
		ImageView imageView;
		TextView contentView;
		TextView PhotoCount;
		TextView likecount;
		TextView shopname;
		TextView msgcount;
		ImageView avatar;
		TextView username;
		TextView timeView;
		TextView time;
		View shop;
		View user_conn;
	}

	public void addItemLast(List<DuitangInfo> datas) {
		mInfos.addAll(datas);
	}

	/**
	 * Items go to the front one by one, so the batch ends up reversed: [A, B] added to [X] becomes
	 * [B, A, X].
	 */
	public void addItemTop(List<DuitangInfo> datas) {
		for (DuitangInfo info : datas) {
			mInfos.addFirst(info);

		}
	}

	// 事件
	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored entirely, and without a network every tap opens NetworkErr
		// instead.
		if (!OnclickUtil.isFastDoubleClick()) {
			if (NetworkHelp.isNetworkAvailable(context)) {
				// The two ids are checked separately, and a view matches at most one of them.
				if (v.getId() == R.id.news_pic) {
					DuitangInfo food = (DuitangInfo) v.getTag();
					Intent intent = new Intent(context, CuisineSeeActivity.class);
					intent.putExtra("foodid", food.getId());
					// shopid is 0 both when the shop is missing and when its id is already 0, so
					// the target screen always gets a number.
					if (food.getShop() != null) {
						if (food.getShop().getId() != 0) {
							intent.putExtra("shopid", food.getShop().getId());
						} else {
							intent.putExtra("shopid", 0);
						}
					} else {
						intent.putExtra("shopid", 0);
					}

					intent.putExtra("userid", food.getUser().getUserId());
					// The cast below needs an Activity context; any other Context throws
					// ClassCastException after the activity has already started.
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);

				}
				if (v.getId() == R.id.user_conn) {
					Intent intent = new Intent(context, FriendActivity.class);
					intent.putExtra("userid",
							Integer.parseInt(v.getTag().toString()));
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
	 * 根据byte[]指定的编码格式截取字符串
	 * @param content 原字符串
	 * @param byteLength 截取的字节数
	 * @param suffix 截取后追加的后缀
	 * @return 截取后的字符串
	 * @throws UnsupportedEncodingException
	 */
	protected String trimToBytes(String content, int byteLength,String suffix)throws UnsupportedEncodingException { 
		// 截取后字符串
		String result = "";
		// true表示从字符串左边开始算起
		boolean isRightTruncation = true;
		String characterSet="utf-8";
		
		// 参数效验
		if (null == content || "".equals(content.trim())) {
			return result;
		}

		if (null == characterSet || "".equals(characterSet)) {
			throw new UnsupportedEncodingException("subStrByByteLen方法，必须指定编码格式");
		}

		// Lengths are counted in UTF-8 bytes, one for ASCII and usually three for a CJK character.
		byte[] bytes = content.getBytes(characterSet);

		// 检查非法情况
		if (byteLength <= 0) {
			// A limit of zero or less yields "", while content that already fits is returned
			// unchanged, with no newline replacement and no suffix.
			return result;
		} else if (byteLength >= bytes.length) {
			return content;
		}
		// 是否从截取
		String temp;
		if (isRightTruncation) {

			/*
			 * 从字符串左边开始算起
			 */
			// 用自定义的切割方法，所参与切割的字节数字符串编码格式一致，多字节字符的处理问题并解决
			temp = new String(bytes, 0, byteLength, characterSet);

			// 字符串处理，获得截取后的字符串长度
			int length = temp.length();

			// 截取后的字符串
			result = content.substring(0, length);
			// 在临界点性质的时候进行处理
			if (null != result && !"".equals(result.trim())) {
				// Re-encoding the character-count prefix detects a cut inside a multi-byte
				// character, whose leftover bytes decode to one extra character.
				int temp_length = result.getBytes(characterSet).length;

				// 如果实际转码获得的字节数比从指定的byke数组转码多，那么证明转换的字符串并不合格
				if (temp_length > byteLength) {
					// Removing that final character puts the prefix back under the byte limit;
					// "ab中文" (8 bytes) at limit 5 decodes to "ab中", exactly 5 bytes, and is kept.
					result = content.substring(0, length - 1);
				}
			}

		} else {
			/*
			 * 从字符串右边开始算起
			 */

			// 右边截取
			temp = new String(bytes, 0, bytes.length - byteLength + 1,
					characterSet);
			int length = temp.length() - 1;
			result = content.substring(length);
			// 在临界点性质的时候进行处理
			if (null != result && !"".equals(result.trim())) {

				int temp_length = result.getBytes(characterSet).length;

				// 如果实际转码获得的字节数比从指定的byke数组转码多，那么证明转换的字符串并不合格
				if (temp_length > byteLength) {
					result = content.substring(length + 1);
				}
			}

		}
		// Only line feeds become spaces, and a space always precedes the suffix, giving for
		// instance "ab中 ……".
		result=replaceBlank(result);
		result=result+" "+suffix;
		return result;

	}
	
	/**
	 * Returns "" for null; otherwise each "\n" is replaced by one space.
	 */
	public String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll(" ");
		}
		return dest;
	}

	/**
	 * Reformats "yyyy-MM-dd HH:mm:ss" to "yyyy/MM/dd HH:mm", dropping seconds, and returns the
	 * input untouched if parsing fails.
	 */
	public String getTime(String time) {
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
