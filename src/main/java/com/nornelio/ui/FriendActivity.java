/*
 * Shows one user's profile page, chosen by the "userid" intent extra, with a follow button and two
 * tabs. onCreate sets up the custom title and tabs, then asks FriendDao to load the profile if the
 * network is available; otherwise it opens NetworkErr. mHandler handles two messages on the UI
 * thread. Message 1 carries a UserData profile that fills in the header, counts, avatar and follow
 * button. Message 2 carries the result of a follow or unfollow sent by FollowSo on a worker
 * thread. The static LoginUser.yamiid is set to the viewed user's id before the tab pages' onHome
 * is called.
 */
package com.nornelio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nornelio.R;
import com.nornelio.adapter.Myadapter;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.http.HttpMethod;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.biz.LoginUser;
import com.nornelio.dao.FriendDao;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.Constellation;
import com.nornelio.entity.User;
import com.nornelio.entity.UserData;
import com.nornelio.internet.GetImage;
import com.nornelio.util.ImageWidth;
import com.nornelio.util.NetworkHelp;
import com.nornelio.util.OnclickUtil;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.HashMap;
import java.util.Map;

public class FriendActivity extends BaseFrameActivity implements
		View.OnClickListener, View.OnTouchListener {
	ListView listview;
	Myadapter adapter;
	Context mContext = null;
	/**
	 * Holds the most recent follow thread; setting it to null only drops the reference, and a
	 * started thread keeps running.
	 */
	Thread thread = null;
	/**
	 * Id of the profile being viewed, read from the intent in onCreate; 0 when the extra is
	 * absent.
	 */
	int userid = 0;
	private Button hot_btn, new_btn;
	TabHost tabHost;
	ImageView user_hand;
	TextView text_user_info, text_user_name;
	Button me_atten_btn, me_fans_btn;
	/**
	 * Static handle to the live instance, set in onCreate; the handler passes it as the click
	 * listener for the follow and fan count buttons.
	 */
	public static FriendActivity friendActivity = null;
	RadioGroup tabGroup;
	TextView title_icon_left = null;
	public static int yamiId = 0;
	Button addfans;
	FriendDao friendDao = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before the content view is set, and setFeatureInt can
		// only install the title layout after setContentView.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_sethand);

		mContext = FriendActivity.this;
		((TextView) findViewById(R.id.titletext)).setText("个人主页");
		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);
		friendActivity = this;
		initialize();
		// Read after initialize, so the views exist before any profile load is started below.
		userid = getIntent().getIntExtra("userid", 0);
		friendDao = new FriendDao(mContext);
		if (NetworkHelp.isNetworkAvailable(this)) {
			friendDao.MeInfo(userid);
		}else{
			Intent intent=new Intent(this,NetworkErr.class);
			// Offline start opens the network error screen with request code 404 instead of
			// loading the profile.
			startActivityForResult(intent, 404);
			overridePendingTransition(R.anim.activity_intent_start,
					R.anim.activity_intent_stop);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Puts the shared static back to this profile's id each time the screen returns, so a
		// value left by another screen does not persist here.
		LoginUser.yamiid=userid;
	
	}

	private void initialize() {
		
		hot_btn = (Button) findViewById(R.id.btn_hot_jia);
		hot_btn.setOnClickListener(this);
		new_btn = (Button) findViewById(R.id.btn_new_jia);
		new_btn.setOnClickListener(this);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required before addTab when the TabHost is found by id rather than hosted by
		// a TabActivity.
		tabHost.setup();
		tabHost.addTab(tabHost
				.newTabSpec("fraghot_jia")
				.setIndicator("tab2")
				.setContent(R.id.fraghot_jia));
		// The tags "fraghot_jia" and "fragnew_jia" are what onClick and the handler switch to;
		// hot_btn and new_btn are radio buttons acting as the visible tab bar.
		tabHost.addTab(tabHost
				.newTabSpec("fragnew_jia")
				.setIndicator("tab3")
				.setContent(R.id.fragnew_jia));
		((RadioButton) hot_btn).setChecked(true);

		text_user_info = (TextView) findViewById(R.id.text_user_info);
		text_user_name = (TextView) findViewById(R.id.text_user_name);
		me_atten_btn = (Button) findViewById(R.id.me_atten_btn);
		me_fans_btn = (Button) findViewById(R.id.me_fans_btn);
		user_hand = (ImageView) findViewById(R.id.user_hand);
		addfans = (Button) findViewById(R.id.addfans);
		addfans.setOnClickListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returns false so touches are never consumed here.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hot_jia:{
			// Each tab button checks the network first; offline it opens NetworkErr and leaves the
			// current tab unchanged.
			if (NetworkHelp.isNetworkAvailable(this)) {
				// yamiid is set before onHome is called on the static FriendAttenActivity
				// instance, so that call sees this profile's id.
				LoginUser.yamiid = userid;
				FriendAttenActivity.friendAttenActivity.onHome();
				tabHost.setCurrentTabByTag("fraghot_jia");
			}else{
				Intent intent=new Intent(this, NetworkErr.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_intent_start,
						R.anim.activity_intent_stop);
			}}
			break;
		case R.id.btn_new_jia: {
			if (NetworkHelp.isNetworkAvailable(this)) {
				LoginUser.yamiid = userid;
				FriendFansActivity.friendFansActivity.onHome();
				tabHost.setCurrentTabByTag("fragnew_jia");
				// This break leaves the switch on the online path; the offline path reaches the
				// break after the block.
				break;
			}else{
				Intent intent=new Intent(this, NetworkErr.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_intent_start,
						R.anim.activity_intent_stop);
			}}
			break;
		case R.id.me_atten_btn:{
			// isFastDoubleClick drops a rapid second tap so the list screen is not opened twice.
			if(!OnclickUtil.isFastDoubleClick()){
			if (NetworkHelp.isNetworkAvailable(this)) {
			Intent intent = new Intent(FriendActivity.this,
					AttenActivity.class);
			LoginUser.yamiid = userid;
			// Both button texts are passed as shown, prefix included, for example "关注12"; "type"
			// tells AttenActivity which list to open.
			intent.putExtra("attennum", me_atten_btn.getText());
			intent.putExtra("fansnum", me_fans_btn.getText());
			intent.putExtra("type", "atten");
			intent.putExtra("userid", userid);
			startActivity(intent);
			}else{
				Intent intent=new Intent(this, NetworkErr.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_intent_start,
						R.anim.activity_intent_stop);
			}}}
			break;
		case R.id.me_fans_btn:{
			if(!OnclickUtil.isFastDoubleClick()){
			if (NetworkHelp.isNetworkAvailable(this)) {
			Intent intent = new Intent(FriendActivity.this,
					AttenActivity.class);
			LoginUser.yamiid = userid;
			intent.putExtra("attennum", me_atten_btn.getText());
			intent.putExtra("fansnum", me_fans_btn.getText());
			intent.putExtra("type", "fans");
			intent.putExtra("userid", userid);
			startActivity(intent);}
			else{
				Intent intent=new Intent(this, NetworkErr.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_intent_start,
						R.anim.activity_intent_stop);
			}}}
			break;
		case R.id.addfans:{
			if(!OnclickUtil.isFastDoubleClick()){
			if (NetworkHelp.isNetworkAvailable(this)) {
				// Disabled until a message-2 result re-enables it, which blocks a second request
				// while one is pending.
				addfans.setEnabled(false);
				// The current label picks the action: "关注" sends type 0 (follow), "取消关注" sends
				// type 1 (unfollow).
				if (addfans.getText().toString().equals("关注")) {
					thread = null;
					FollowSo followSo = new FollowSo(0, userid);
					thread = new Thread(followSo);
					thread.start();
				} else {
					if (addfans.getText().toString().equals("取消关注")) {
						thread = null;
						FollowSo followSo = new FollowSo(1, userid);
						thread = new Thread(followSo);
						thread.start();
					}
				}
			}else{
				Intent intent=new Intent(this, NetworkErr.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_intent_start,
						R.anim.activity_intent_stop);
			}}
			break;}
		case R.id.title_icon_left: {
			if(!OnclickUtil.isFastDoubleClick()){
			// Closes the screen with the reverse of the opening animation, as the back key does.
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop,
					R.anim.activity_intent_back_start);}
			break;
		}
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen with the reverse animation.
			thread = null;
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop,
					R.anim.activity_intent_back_start);
		}
		// Returns true for back, so the key is consumed after finishing; other keys go to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts a follow (type 0) or unfollow (any other type) request for targetId, then reports the
	 * outcome to mHandler as message 2.
	 */
	public class FollowSo implements Runnable {
		int type = 0;
		int targetId = 0;

		public FollowSo(int type, int targetId) {
			this.type = type;
			this.targetId = targetId;
		}

		@Override
		public void run() {
			Map<String, String> followParams = new HashMap<String, String>();
			// The target id is sent as the string form parameter "userid".
			followParams.put("userid", targetId + "");
			HttpUtility httpUtility = HttpUtility.getInstance();
			String url = "";
			if (type == 0) {
				url = "https://api.service.example/v1/user/follow";
			} else {
				url = "https://api.service.example/v1/user/unfollow";
			}
			try {
				String result = httpUtility.executeNormalTask(HttpMethod.Post,
						url, followParams);
				BaseBack data = null;
				// Two specific prompt strings returned in place of JSON are turned into local
				// statuses 9.01 and 9.02; any other reply is parsed as BaseBack JSON.
				if (result.equals(PrompUtil.promp.get("1.013"))) {
					data=new BaseBack();
					data.setStatus(StatusUtil.status.get("9.01"));
				}else if(result.equals(PrompUtil.promp.get("1.014"))){
					data=new BaseBack();
					data.setStatus(StatusUtil.status.get("9.02"));
				}else{
				Gson gson = new Gson();
				 data = gson.fromJson(result, BaseBack.class);
				}
				// arg1 carries the type so the handler knows which label to show; arg2 is the
				// target id and obj is the result.
				mHandler.obtainMessage(2, type, targetId, data).sendToTarget();
			} catch (YamiException x) {
				// Exceptions whose error matches the same two prompts become the same local
				// statuses; any other error posts nothing.
				if(x.getError().equals(PrompUtil.promp.get("1.013"))){
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.01"));
					mHandler.obtainMessage(2, type, targetId, data).sendToTarget();
				}else if(x.getError().equals(PrompUtil.promp.get("1.014"))){
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.02"));
					mHandler.obtainMessage(2, type, targetId, data).sendToTarget();
				}
			}
		}

	}

	
	/**
	 * Created while the activity is built, so messages run on the UI thread and may touch views
	 * directly.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				UserData data=(UserData) msg.obj;
				// Statuses 1.01, 1.03 and 1.04 open NetErro and 1.02 opens NetWeihuErr, each
				// started for result with the status as request code; only 0.00 fills the page.
				if (data.getStatus()==StatusUtil.status.get("1.01")) {
					Intent intent=new Intent(mContext, NetErro.class);
					startActivityForResult(intent, data.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				}else if(data.getStatus()==StatusUtil.status.get("1.02")){
					Intent intent=new Intent(mContext, NetWeihuErr.class);
					startActivityForResult(intent, data.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				}else if(data.getStatus()==StatusUtil.status.get("1.03")){
					Intent intent=new Intent(mContext, NetErro.class);
					startActivityForResult(intent, data.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				}else if(data.getStatus()==StatusUtil.status.get("1.04")){
					Intent intent=new Intent(mContext, NetErro.class);
					startActivityForResult(intent, data.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				}else if (data.getStatus()==StatusUtil.status.get("0.00")) {
					User user = data.getData();
					text_user_name.setText(user.getNickName());
					TextPaint namePaint = text_user_name.getPaint();
					namePaint.setFakeBoldText(true);
					String sex = "";
					// Gender "f" or "m" maps to a label; any other value leaves the sex text
					// empty.
					if (user.getGender().equals("f")) {
						sex = "女生";
					} else if (user.getGender().equals("m")) {
						sex = "男生";
					}
					String infos = "";
					if (user.getCity() != null && !user.getCity().equals("")) {
						infos = infos
								+ "来自"+user.getCity().replace(" ", "").trim()+" ";
					}
					// The age band is added only when isAgeVisibility is false, and it is skipped
					// when the birthday is "0001-01-01".
					if(!user.isAgeVisibility()){
						String time=user.getBirthday().replace("00:00:00", "").trim();
						if(!time.trim().equals("0001-01-01")){
							// The year's third and fourth digits give the band, with the last
							// digit rounded down to 0 or 5: "1993" gives 9 and 3, so "90后"; "1987"
							// gives 8 and 7, so "85后".
							int tensDigit=Integer.parseInt(user.getBirthday().substring(2, 3));
							int onesDigit=Integer.parseInt(user.getBirthday().substring(3, 4));
							if(onesDigit>=5){
								onesDigit=5;
							}else{
								onesDigit=0;
							}
							
							infos=infos+tensDigit+onesDigit+"后";
						}
					}
					// A constellation that maps to "星座" is skipped; the info line is built as
					// city, age band, constellation, then sex.
					if(!Constellation.getValue(user.getConstellation()).equals("星座")){
						infos = infos
								+ Constellation.getValue(user.getConstellation())+" ";
					}
					infos=infos+ sex ;
					text_user_info.setText(infos);
					me_atten_btn.setText("关注" + user.getFollowingCount());
					me_fans_btn.setText("粉丝" + user.getFollowersCount());
					// A count button only responds to taps when its count is above zero; at zero
					// its listener is removed.
					if (user.getFollowingCount() > 0) {
						me_atten_btn.setOnClickListener(friendActivity);
					} else {
						me_atten_btn.setOnClickListener(null);
					}
					if (user.getFollowersCount() > 0) {
						me_fans_btn.setOnClickListener(friendActivity);
					} else {
						me_fans_btn.setOnClickListener(null);
					}
					TextPaint infoPaint = text_user_info.getPaint();
					infoPaint.setFakeBoldText(true);
					if (user.getAvatar() == null || user.getAvatar().equals("")) {
						user_hand.setImageResource(R.drawable.default_hand_icon);
					} else {
						
						String img=user.getAvatar();
						// Swaps the size token in the avatar URL for the 180 version, then
						// GetImage loads it on its own thread.
						img=img.replace(ImageWidth.IMG_S, ImageWidth.HAND_ICON_180);
						GetImage getImage = new GetImage(user_hand,img,
								FriendActivity.this,true);
						Thread thread = new Thread(getImage);
						thread.start();
					}
					hot_btn.setText("分享 " + user.getPostCount());
		        	new_btn.setText("喜欢 " + user.getLikeCount());
					// yamiid ends as the profile's id, because the second assignment replaces the
					// first before onHome runs below.
					LoginUser.yamiid = GlobalContext.user.getUserId();
					tabHost.setCurrentTabByTag("fraghot_jia");
					LoginUser.yamiid=user.getUserId();
					((RadioButton) hot_btn).setChecked(true);
					FriendAttenActivity.friendAttenActivity.onHome();
					// On one's own profile the follow button is hidden.
					if (user.getUserId().toString().equals(GlobalContext.user.getUserId().toString())) {
						addfans.setVisibility(View.GONE);
					} else {
						// For another user the button is shown only while
						// logged in, meaning a nonzero id and a non-empty token.
						if (GlobalContext.user.getUserId() != 0
								&& !GlobalContext.user.getToKen().equals("")) {
							addfans.setVisibility(View.VISIBLE);
						}
					}
					// The button label and colour follow isIsFollowed; the onClick follow branch
					// reads this label to choose the request.
					if (user.isIsFollowed()) {
						addfans.setText("取消关注");
						addfans.setBackgroundResource(R.drawable.gary_atten_btn_seletor);
					} else {
						addfans.setText("关注");
						addfans.setBackgroundResource(R.drawable.yellow_btn_seletor);
					}
				}}
				break;
			case 2: {
				BaseBack followResult = (BaseBack) msg.obj;
				if (followResult.getStatus()==StatusUtil.status.get("1.01")) {
					Intent intent=new Intent(mContext, NetErro.class);
					startActivityForResult(intent, followResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				}else if(followResult.getStatus()==StatusUtil.status.get("1.02")){
					Intent intent=new Intent(mContext, NetWeihuErr.class);
					startActivityForResult(intent, followResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				}else if(followResult.getStatus()==StatusUtil.status.get("1.03")){
					Intent intent=new Intent(mContext, NetErro.class);
					startActivityForResult(intent, followResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				}else if(followResult.getStatus()==StatusUtil.status.get("1.04")){
					Intent intent=new Intent(mContext, NetErro.class);
					startActivityForResult(intent, followResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				}else if (followResult.getStatus()==StatusUtil.status.get("0.00")) {

					// arg1 is FollowSo's type: after a successful follow (0) the label becomes
					// unfollow, otherwise it becomes follow.
					if (msg.arg1 == 0) {
						addfans.setText("取消关注");
						addfans.setBackgroundResource(R.drawable.gary_atten_btn_seletor);
					} else {
						addfans.setText("关注");
						addfans.setBackgroundResource(R.drawable.yellow_btn_seletor);
					}
					addfans.setEnabled(true);
				}else if(followResult.getStatus()==StatusUtil.status.get("2.29")){
					// Status 2.29 calls onHome on the main tab activity instead of updating this
					// screen.
					GlobalContext.mainTabActivity.onHome();
				}else if(followResult.getStatus()==StatusUtil.status.get("9.01")){
					// 9.01 shows the first prompt text; any status not matched above shows the
					// second.
					Toast.makeText(mContext, PrompUtil.promp.get("1.013"), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(mContext, PrompUtil.promp.get("1.014"), Toast.LENGTH_SHORT).show();
				}
				// Re-enabled after every message-2 result, error or not, so the button is usable
				// again.
				addfans.setEnabled(true);
			}
				break;
			}
		}

	};

}
