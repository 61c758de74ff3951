/*
 * Shows a grid of the users who liked one food item and lets the signed-in user like or unlike it.
 * onCreate reads the user id, food id and like flag from the Intent and starts a FansSo thread
 * that loads the list over HTTP. Each worker thread (FansSo, LikeTo, UnLikeTo) builds a status
 * object from the reply and posts it to mHandler, which updates the LikeAdapter, the islike flag
 * and the right title icon on the main thread. The back button and the back key both return islike
 * as the activity result.
 */
package com.nornelio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nornelio.R;
import com.nornelio.adapter.LikeAdapter;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.http.HttpMethod;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.biz.UserBiz;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.FoodUserListData;
import com.nornelio.entity.User;
import com.nornelio.util.ImageWidth;
import com.nornelio.util.OnclickUtil;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点赞列表
 */
public class FansHandActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * mHandler's switch has cases for 2, 3 and 4 only; a message with HANDEL1 matches no case and
	 * is ignored.
	 */
	public final static int HANDEL1 = 1;
	public static final int HANDEL2 = 2;
	public static final int HANDEL3 = 3;
	public static final int HANDEL4 = 4;
	/**
	 * onCreate points this static field at the newest instance, so other classes can reach the
	 * running screen through it.
	 */
	public static FansHandActivity fansHandActivity = null;

	ImageView fans_hand_icon = null;
	GridView fans_hand_grid = null;
	TextView title_icon_left = null;
	TextView title_icon_right = null;
	List<User> userInfo = null;
	LikeAdapter adapter = null;
	PersonSo personSo = null;
	Thread thread = null;
	/**
	 * userid is the owner of the food item; onClick compares it with the signed-in user to block
	 * liking one's own share.
	 */
	private int userid;
	private int foodid;
	/**
	 * islike holds the like state confirmed by the server; it changes only on a success reply, and
	 * it is the value handed back when the screen closes.
	 */
	private boolean islike;

	@SuppressWarnings({ "unchecked"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.fans_hand_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_sethand);

		userInfo = new ArrayList<User>();
		fansHandActivity = this;
		// If an extra is missing, the ids default to 0 and islike defaults to false.
		userid = getIntent().getIntExtra("userid", 0);
		foodid = getIntent().getIntExtra("foodid", 0);
		islike = getIntent().getBooleanExtra("islike", false);
		adapter = new LikeAdapter(this);
		fans_hand_grid = (GridView) findViewById(R.id.fans_hand_grid);
		fans_hand_grid.setSelector(R.color.white);
		fans_hand_grid.setAdapter(adapter);
		// Each grid cell opens FriendActivity for the user stored under the "user" key of that
		// row's map. Clicks for which isFastDoubleClick returns true are ignored.
		fans_hand_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!OnclickUtil.isFastDoubleClick()) {
					User user = (User) adapter.list.get(position).get("user");
					Intent intent = new Intent(getApplicationContext(),
							FriendActivity.class);
					intent.putExtra("userid", user.getUserId());
					startActivity(intent);
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				}

			}
		});
		thread = null;
		// The list load runs on its own thread; its result comes back later as a HANDEL2 message.
		FansSo fansSo = new FansSo(userid, foodid);
		thread = new Thread(fansSo);
		thread.start();
		TextView textView = (TextView) findViewById(R.id.titletext);
		textView.setText(getResources().getString(R.string.like_list));
		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_right = (TextView) findViewById(R.id.title_icon_right);
		title_icon_right.setBackgroundResource(R.drawable.like_icon);
		title_icon_left.setOnClickListener(this);
		title_icon_right.setOnClickListener(this);
		// The tag "true" records the liked state that onClick reads to choose between a like and
		// an unlike request.
		if (islike) {
			title_icon_right.setBackgroundResource(R.drawable.like_icon_cur);
			title_icon_right.setTag("true");
		}
	}

	/**
	 * The handler is created while the activity is built on the main thread, so every message from
	 * the worker threads is handled there. It is therefore safe for these cases to touch views and
	 * the adapter.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings({ "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDEL2:// 点赞列表
				FoodUserListData userList = (FoodUserListData) msg.obj;
				// Each reply is checked against statuses looked up by key in StatusUtil.status.
				// Some keys open NetErro or NetWeihuErr for a result, one key returns to the main
				// tab, and the rest show a toast.
				if (userList.getStatus() == StatusUtil.status.get("1.01")) {
					Intent intent = new Intent(FansHandActivity.this,
							NetErro.class);
					startActivityForResult(intent, userList.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (userList.getStatus() == StatusUtil.status
						.get("1.02")) {
					// 维护
					Intent intent = new Intent(FansHandActivity.this,
							NetWeihuErr.class);
					startActivityForResult(intent, userList.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (userList.getStatus() == StatusUtil.status
						.get("1.03")) {
					Intent intent = new Intent(FansHandActivity.this,
							NetErro.class);
					startActivityForResult(intent, userList.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (userList.getStatus() == StatusUtil.status
						.get("1.04")) {
					Intent intent = new Intent(FansHandActivity.this,
							NetErro.class);
					startActivityForResult(intent, userList.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (userList.getStatus() == StatusUtil.status.get("0.00")) {
					// For each user, the avatar URL has ImageWidth.IMG_S replaced by
					// HAND_ICON_180; an empty avatar is kept as it is. The map uses the "user" key
					// that onItemClick reads back.
					for (User user : userList.getData().getList()) {
						String img = user.getAvatar();
						if (!img.equals("")) {
							img = img.replace(ImageWidth.IMG_S, ImageWidth.HAND_ICON_180);
						}
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("fans_hand_icon", img);
						map.put("user", user);
						adapter.getData(map);
					}
					// A single notifyDataSetChanged after the loop redraws the grid once for the
					// whole batch.
					adapter.notifyDataSetChanged();

				}else if(userList.getStatus() == StatusUtil.status.get("2.29")){
					GlobalContext.mainTabActivity.onHome();
				}else if(userList.getStatus() == StatusUtil.status.get("9.01")){
					// Status "9.01" shows prompt "1.013". Any other unmatched status, "9.02"
					// included, falls to the last branch and shows "1.014".
					Toast.makeText(FansHandActivity.this, PrompUtil.promp.get("1.013"), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(FansHandActivity.this, PrompUtil.promp.get("1.014"), Toast.LENGTH_SHORT).show();
				}

				break;
			case HANDEL3:
				// A HANDEL3 message carries the reply to a like request and follows the same
				// status routing as the list reply.
				BaseBack likeResult =   (BaseBack) msg.obj;
				if (likeResult.getStatus() == StatusUtil.status.get("1.01")) {
					Intent intent = new Intent(FansHandActivity.this,
							NetErro.class);
					startActivityForResult(intent, likeResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (likeResult.getStatus() == StatusUtil.status
						.get("1.02")) {
					// 维护
					Intent intent = new Intent(FansHandActivity.this,
							NetWeihuErr.class);
					startActivityForResult(intent, likeResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (likeResult.getStatus() == StatusUtil.status
						.get("1.03")) {
					Intent intent = new Intent(FansHandActivity.this,
							NetErro.class);
					startActivityForResult(intent, likeResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (likeResult.getStatus() == StatusUtil.status
						.get("1.04")) {
					Intent intent = new Intent(FansHandActivity.this,
							NetErro.class);
					startActivityForResult(intent, likeResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (likeResult.getStatus() == StatusUtil.status.get("0.00")) {
					// On success the tag becomes "true", so the next tap sends an unlike. The
					// signed-in user is appended to the grid with the same avatar rewrite used for
					// the list.
					title_icon_right.setTag("true");
					String img = GlobalContext.user.getAvatar();
					if (!img.equals("")) {
						img = img.replace(ImageWidth.IMG_S, ImageWidth.HAND_ICON_180);
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("fans_hand_icon", img);
					map.put("user", GlobalContext.user);
					adapter.getData(map);
					adapter.notifyDataSetChanged();
					islike = true;
				} else if (likeResult.getStatus() == StatusUtil.status.get("2.29")) {
					GlobalContext.mainTabActivity.onHome();
				}else if(likeResult.getStatus() == StatusUtil.status.get("9.01")){
					Toast.makeText(FansHandActivity.this, PrompUtil.promp.get("1.013"), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(FansHandActivity.this, PrompUtil.promp.get("1.014"), Toast.LENGTH_SHORT).show();
				}
				// The icon is redrawn from islike whatever the status. Example: a like that fails
				// with "9.01" leaves islike false, so the icon drawn early in onClick goes back to
				// like_icon.
				title_icon_right.setBackgroundResource(islike ? R.drawable.like_icon_cur : R.drawable.like_icon);
				break;
			case HANDEL4:
				BaseBack unlikeResult =   (BaseBack) msg.obj;
				if (unlikeResult.getStatus() == StatusUtil.status.get("1.01")) {
					Intent intent = new Intent(FansHandActivity.this,
							NetErro.class);
					startActivityForResult(intent, unlikeResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (unlikeResult.getStatus() == StatusUtil.status
						.get("1.02")) {
					// 维护
					Intent intent = new Intent(FansHandActivity.this,
							NetWeihuErr.class);
					startActivityForResult(intent, unlikeResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (unlikeResult.getStatus() == StatusUtil.status
						.get("1.03")) {
					Intent intent = new Intent(FansHandActivity.this,
							NetErro.class);
					startActivityForResult(intent, unlikeResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (unlikeResult.getStatus() == StatusUtil.status
						.get("1.04")) {
					Intent intent = new Intent(FansHandActivity.this,
							NetErro.class);
					startActivityForResult(intent, unlikeResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (unlikeResult.getStatus() == StatusUtil.status.get("0.00")) {
					// On a successful unlike, the tag becomes "false" and the adapter's delData
					// removes an entry before the grid is refreshed.
					title_icon_right.setTag("false");
					adapter.delData();
					adapter.notifyDataSetChanged();
					islike = false;

				} else if (unlikeResult.getStatus() == StatusUtil.status.get("2.29")) {
					GlobalContext.mainTabActivity.onHome();
				}else if(unlikeResult.getStatus() == StatusUtil.status.get("9.01")){
					Toast.makeText(FansHandActivity.this, PrompUtil.promp.get("1.013"), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(FansHandActivity.this, PrompUtil.promp.get("1.014"), Toast.LENGTH_SHORT).show();
				}
				// As with HANDEL3, the icon is set from islike, which changed only if the unlike
				// succeeded.
				title_icon_right.setBackgroundResource(islike ? R.drawable.like_icon_cur : R.drawable.like_icon);
				break;
			}
		};
	};

	// 发送点赞请求
	public class LikeTo implements Runnable {
		int userp = 0;
		int foodp = 0;

		LikeTo(int user, int food) {
			userp = user;
			foodp = food;
		}

		@Override
		public void run() {
			// The ids are sent as decimal strings in a POST to the like endpoint.
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userp + "");
			params.put("foodId", foodp + "");

			HttpUtility httpUtility = HttpUtility.getInstance();
			try {
				String result = httpUtility
						.executeNormalTask(HttpMethod.Post, "https://api.foodshare.example/v1/food/like",
								params);
				BaseBack data;
				// executeNormalTask may return one of two prompt strings in place of JSON. These
				// become status "9.01" or "9.02" without parsing, so the handler shows the
				// matching toast.
				if(result.equals(PrompUtil.promp.get("1.013"))){
					data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.01"));
				}else if(result.equals(PrompUtil.promp.get("1.014"))){
					data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.02"));
				}else{
					Gson gson = new Gson();
					data = gson.fromJson(result,
							BaseBack.class);
				}

				mHandler.obtainMessage(HANDEL3, data).sendToTarget();
			} catch (YamiException e) {
				// The error text is checked against the same two prompts. Any other YamiException
				// posts nothing, so the handler never gets a HANDEL3 for that tap and the icon
				// keeps the state set in onClick.
				if(e.getError().equals(PrompUtil.promp.get("1.013"))){
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.01"));
					mHandler.obtainMessage(HANDEL3, data).sendToTarget();
				}else if(e.getError().equals(PrompUtil.promp.get("1.014"))){
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.02"));
					mHandler.obtainMessage(HANDEL3, data).sendToTarget();
				}
			}
		}

	}

	// 发送取消点赞请求
	public class UnLikeTo implements Runnable {
		int userp = 0;
		int foodp = 0;

		UnLikeTo(int user, int food) {
			userp = user;
			foodp = food;
		}

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userp + "");
			params.put("foodId", foodp + "");

			HttpUtility httpUtility = HttpUtility.getInstance();
			try {
				// This mirrors LikeTo but calls the unlike endpoint and replies with HANDEL4.
				String result = httpUtility.executeNormalTask(HttpMethod.Post,
						"https://api.foodshare.example/v1/food/unLike", params);
				BaseBack data;
				if(result.equals(PrompUtil.promp.get("1.013"))){
					data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.01"));
				}else if(result.equals(PrompUtil.promp.get("1.014"))){
					data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.02"));
				}else{
					Gson gson = new Gson();
					data = gson.fromJson(result,
							BaseBack.class);
				}
				mHandler.obtainMessage(HANDEL4, data).sendToTarget();
			} catch (YamiException e) {
				// As in LikeTo, any error other than the two prompts sends no message.
				if(e.getError().equals(PrompUtil.promp.get("1.013"))){
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.01"));
					mHandler.obtainMessage(HANDEL4, data).sendToTarget();
				}else if(e.getError().equals(PrompUtil.promp.get("1.014"))){
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.02"));
					mHandler.obtainMessage(HANDEL4, data).sendToTarget();
				}
			}
		}

	}

	// 获取用户信息
	public class PersonSo implements Runnable {
		int userid = 0;

		public PersonSo(int userid) {
			this.userid = userid;
		}

		@Override
		public void run() {
			// Only the UserBiz constructor is timed. If it took under 1000 ms, the thread waits
			// 500 ms before fetching user info. Example: a 30 ms constructor leads to a 500 ms
			// sleep, and a 1200 ms one leads to none.
			long actionlong = System.currentTimeMillis();
			UserBiz ubiz = new UserBiz(FansHandActivity.this);
			long endlong = System.currentTimeMillis();
			if (endlong - actionlong < 1000) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			// UserInfo runs on this worker thread, and its result is posted as HANDEL1.
			mHandler.obtainMessage(HANDEL1, ubiz.UserInfo(userid))
					.sendToTarget();
		}

	}

	// 点赞列表
	public class FansSo implements Runnable {
		int userp = 0;
		int foodp = 0;

		FansSo(int user, int food) {
			userp = user;
			foodp = food;
		}

		@Override
		public void run() {
			Map<String, String> likeListParams = new HashMap<String, String>();
			// Only page 1 is requested, so the grid shows only what the server returns for the
			// first page.
			likeListParams.put("page", 1 + "");
			likeListParams.put("userId", userp + "");
			likeListParams.put("foodId", foodp + "");

			HttpUtility httpUtility = HttpUtility.getInstance();
			try {
				String result = httpUtility.executeNormalTask(HttpMethod.Get,
						"https://api.foodshare.example/v1/food/getLikeUserList", likeListParams);

				FoodUserListData data;
				if(result.equals(PrompUtil.promp.get("1.013"))){
					data = new FoodUserListData();
					data.setStatus(StatusUtil.status.get("9.01"));
				}else if(result.equals(PrompUtil.promp.get("1.014"))){
					data = new FoodUserListData();
					data.setStatus(StatusUtil.status.get("9.02"));
				}else{
					Gson gson = new Gson();
					// The reply is parsed as BaseBack first so the status can be read without the
					// list. Only status "0.00" is parsed again as FoodUserListData. For any other
					// status, status and errMsg are copied into an empty FoodUserListData so the
					// handler can route it.
					BaseBack back = gson.fromJson(result, BaseBack.class);
					if(back.getStatus() != StatusUtil.status.get("0.00")){
						data = new FoodUserListData();
						data.setStatus(back.getStatus());
						data.setErrMsg(back.getErrMsg());
					}else{
						data = gson.fromJson(result, FoodUserListData.class);
					}
				}
				// A HANDEL2 message is sent once per load, except in the catch case below where
				// neither prompt matches.
				mHandler.obtainMessage(HANDEL2, data).sendToTarget();

			} catch (YamiException e) {
				if(e.getError().equals(PrompUtil.promp.get("1.013"))){
					FoodUserListData data = new FoodUserListData();
					data.setStatus(StatusUtil.status.get("9.01"));
					mHandler.obtainMessage(HANDEL2, data).sendToTarget();
				}else if(e.getError().equals(PrompUtil.promp.get("1.014"))){
					FoodUserListData data = new FoodUserListData();
					data.setStatus(StatusUtil.status.get("9.02"));
					mHandler.obtainMessage(HANDEL2, data).sendToTarget();
				}
			}

		}
	}

	/**
	 * All clicks go through the fast double-click check first. The left icon closes the screen and
	 * the right icon toggles the like.
	 */
	public void onClick(View v) {
		if (!OnclickUtil.isFastDoubleClick()) {
		switch (v.getId()) {
		case R.id.title_icon_left:
			// The result Intent carries islike so the caller can update its own like state.
			// Example: a screen opened with islike false whose like succeeded returns true.
			Intent resultIntent = new Intent();
			resultIntent.putExtra("islike", islike);
			setResult(RESULT_OK, resultIntent);
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop,
					R.anim.activity_intent_back_start);
			break;
		case R.id.title_icon_right:
			// A user id of 0 or an empty token sends the user to SetLoginActivity, and no request
			// is made.
			if (GlobalContext.user.getUserId()== 0||GlobalContext.user.getToKen().equals("")) {
				Intent intent = new Intent(getApplicationContext(),
						SetLoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_intent_start,
						R.anim.activity_intent_stop);
			} else {
				// Liking one's own share is refused with a toast.
				if (GlobalContext.user.getUserId() != userid) {
					if (title_icon_right.getTag() != "true") {
						// The icon switches before the server answers; the reply sets it back to
						// the like state that the server holds.
						title_icon_right
								.setBackgroundResource(R.drawable.like_icon_cur);
						// The thread field only keeps the most recent worker. Clearing it does not
						// stop an earlier thread, so quick taps can start overlapping requests.
						thread = null;
						LikeTo likeTo = new LikeTo(userid, foodid);
						thread = new Thread(likeTo);
						thread.start();
					} else {
						title_icon_right
								.setBackgroundResource(R.drawable.like_icon);
						thread = null;
						UnLikeTo unLikeTo = new UnLikeTo(userid, foodid);
						thread = new Thread(unLikeTo);
						thread.start();
					}
				} else {
					Toast.makeText(getApplicationContext(), "这是您自己的分享哦~",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		}
	}
	/**
	 * The back key returns the same islike result as the left title icon before finishing.
	 */
	public boolean onKeyDown(int KeyCode, KeyEvent keyevent) {
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("islike", islike);
			setResult(RESULT_OK, resultIntent);
			thread = null;
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop,
					R.anim.activity_intent_back_start);
		}
		// Returning true for the back key stops the default handling from finishing the activity a
		// second time. Other keys go to the superclass.
		return KeyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(KeyCode, keyevent);
	}
}
