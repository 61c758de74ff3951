/*
 * Runs the main screen: four fragment containers shown one at a time by showTab, a share button
 * that opens a separate activity, and a badge for unread notices. Login state is read from
 * GlobalContext.user, and onHome and onLogin switch it; both reach static references to the home
 * fragment, which exist only after setContentView has built the layout. Background threads fetch
 * the unread count and the user's profile, then post their results back with runOnUiThread before
 * touching views or saved state.
 */
package com.nornelio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.MessageBiz;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.biz.UserBiz;
import com.nornelio.entity.SaveFood;
import com.nornelio.entity.User;
import com.nornelio.entity.UserData;
import com.nornelio.util.ImageWidth;
import com.nornelio.util.JsonUtil;
import com.nornelio.util.OnclickUtil;

/**
 * 主界面：首页、提醒、分享、我、设置
 */
public class MainTabActivity extends BaseFrameActivity implements OnClickListener {
	/**
	 * Parallel arrays: frags[i] is the container shown by the button tabs[i]; the share button has
	 * no container.
	 */
	private int[] frags = { R.id.fraghome, R.id.fragmsg, R.id.fragme, R.id.fragset };
	private int[] tabs = { R.id.btn_home, R.id.btn_msg, R.id.btn_me, R.id.btn_set };
	private TextView mesaageCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set before the layout so other screens can reach this activity through GlobalContext.
		GlobalContext.mainTabActivity = this;
		// 布局里的 Fragment 在这里创建，它们的静态引用随之可用
		setContentView(R.layout.maintabs);
		mesaageCount = (TextView) findViewById(R.id.mesaageCount);
		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_msg).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_me).setOnClickListener(this);
		findViewById(R.id.btn_set).setOnClickListener(this);
		showTab(R.id.fraghome);
	}

	// 回到主界面时刷新提醒数（打开的提醒已读，或在别处删除）
	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	private boolean isLogin() {
		// Both a non-zero id and a non-empty token are required; onHome clears both, so after
		// logout this is false.
		return GlobalContext.user.getUserId() != 0
				&& !GlobalContext.user.getToKen().equals("");
	}

	private void showTab(int id) {
		// For example showTab(R.id.fragmsg) makes index 1 visible and selected and hides indexes
		// 0, 2 and 3.
		for (int i = 0; i < frags.length; i++) {
			findViewById(frags[i]).setVisibility(frags[i] == id ? View.VISIBLE : View.GONE);
			findViewById(tabs[i]).setSelected(frags[i] == id);
		}
	}

	// 退出登录，回到未登录的首页
	public void onHome() {
		GlobalContext.user.setUserId(0);
		GlobalContext.user.setToKen("");
		// Saved so the next start also opens logged out.
		PreferenceBiz.getInstance().Save(GlobalContext.user);
		showTab(R.id.fraghome);
		HomeActivity.homeActivity.onHome();
		mesaageCount.setVisibility(View.GONE);
	}

	// 登录（1）或注册（2）后的首页
	public void onLogin(int type) {
		showTab(R.id.fraghome);
		HomeActivity.homeActivity.onLogin();
		init();
		// Only login (1) fetches the profile here; registration (2) gets it elsewhere.
		if (type == 1) {
			loadMe();
		}
	}

	// 登录只带回 id 和 token：取回自己的资料并保存（注册时由 RegisterDao 取回）
	private void loadMe() {
		new Thread() {
			@Override
			public void run() {
				final UserData data = new UserBiz(MainTabActivity.this).UserSimpleInfo();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any failure leaves the stored user unchanged without notice.
						if (data == null || data.getStatus() != 0 || data.getData() == null) {
							return;
						}
						User me = data.getData();
						String avatar = me.getAvatar();
						if (avatar != null) {
							// The server returns the small "s_" address while the stored avatar
							// uses the 180x180 size, so "s_a.jpg" becomes "180_180_a.jpg".
							avatar = avatar.replace(ImageWidth.IMG_S, ImageWidth.HAND_ICON_180);
						}
						GlobalContext.user.setAvatar(avatar);
						GlobalContext.user.setEmail(me.getEmail());
						GlobalContext.user.setNickName(me.getNickName());
						GlobalContext.user.setCityId(me.getCityId());
						GlobalContext.user.setCity(me.getCity());
						GlobalContext.user.setReceiveMail(me.isReceiveMail());
						PreferenceBiz.getInstance().Save(GlobalContext.user);
					}
				});
			}
		}.start();
	}

	// 刷新未读提醒数
	public void init() {
		if (!isLogin()) {
			mesaageCount.setVisibility(View.GONE);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final int count = new MessageBiz(MainTabActivity.this).MessageCount();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 150 unread shows "99+", 7 shows "7", and 0 hides the badge.
						mesaageCount.setText(count > 99 ? "99+" : String.valueOf(count));
						mesaageCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Checked before anything else, so a second tap within the interval is dropped whatever
		// the button.
		if (OnclickUtil.isFastDoubleClick()) {
			return;
		}
		if (v.getId() == R.id.btn_home) {
			showTab(R.id.fraghome);
			return;
		}
		if (v.getId() == R.id.btn_set) {
			showTab(R.id.fragset);
			return;
		}
		// Home and settings are open to everyone; the remaining buttons require login and
		// otherwise open SetLoginActivity.
		if (!isLogin()) {
			startActivity(new Intent(this, SetLoginActivity.class));
			overridePendingTransition(R.anim.activity_intent_start,
					R.anim.activity_intent_stop);
			return;
		}
		switch (v.getId()) {
		case R.id.btn_msg:
			showTab(R.id.fragmsg);
			MsgActivity.msgActivity.onHomes();
			break;
		case R.id.btn_me:
			showTab(R.id.fragme);
			MeActivity2.meActivity2.onHome();
			break;
		case R.id.btn_share:
			startActivity(shareIntent());
			overridePendingTransition(R.anim.activity_intent_start,
					R.anim.activity_intent_stop);
			break;
		}
	}

	// 有草稿时打开草稿，否则新建分享
	private Intent shareIntent() {
		Intent intent = new Intent(this, ChareActivity.class);
		String save = PreferenceBiz.getInstance().getSaveFood();
		// An empty saved draft means a new share (inttype 1); otherwise inttype 3 reopens the
		// draft with its food, photo ids, files and draft id.
		if (save.equals("")) {
			intent.putExtra("inttype", 1);
			intent.putExtra("IsPhotoGr", false);
		} else {
			SaveFood saveFood = JsonUtil.jsonToBean(save, SaveFood.class);
			intent.putExtra("inttype", 3);
			intent.putExtra("food", saveFood.getFood());
			intent.putStringArrayListExtra("photoid", saveFood.getPhotoid());
			intent.putStringArrayListExtra("file", saveFood.getFile());
			intent.putExtra("draftid", saveFood.getDraftid());
		}
		return intent;
	}
}
