/*
 * Shows the logged-in user's profile header above two tabs, as a fragment. onCreateView inflates
 * the layout, stores the instance in the static meActivity2 field, creates a MeDao bound to it,
 * and wires the views in initialize(). onHome asks that MeDao for the current user's info.
 * mHandler handles messages carrying a UserData and fills the name, description line, counts and
 * avatar from it. The tab and count buttons check the network first. If it is available, they set
 * LoginUser.yamiid to the current user and either refresh the static MeAttenActivity and
 * MeFansActivity instances or open AttenActivity. Without a network, they open NetworkErr instead.
 */
package com.nornelio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.adapter.Myadapter;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.LoginUser;
import com.nornelio.dao.MeDao;
import com.nornelio.entity.Constellation;
import com.nornelio.entity.User;
import com.nornelio.entity.UserData;
import com.nornelio.internet.GetImage;
import com.nornelio.util.ImageWidth;
import com.nornelio.util.NetworkHelp;
import com.nornelio.util.OnclickUtil;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

public class MeActivity2 extends Fragment implements View.OnClickListener,
		View.OnTouchListener {
	private Button new_btn;
	private Button hot_btn;
	private View meView;
	TabHost tabHost;
	/**
	 * Static handle to the most recently created fragment; mHandler also registers it as the click
	 * listener for the count buttons.
	 */
	public static MeActivity2 meActivity2;
	TextView text_user_info, text_user_name;
	Button me_atten_btn, me_fans_btn,addfans;
	ListView listview;
	Context mContext = null;
	Thread thread = null;
	RadioGroup tabGroup;
	MeDao meDao = null;
	Myadapter adapter;
	View goneview = null;
	View goneView2 = null;
	/**
	 * Re-read from GlobalContext on every resume and passed to AttenActivity as the "userid"
	 * extra.
	 */
	int userid = 0;
	public static int yamiId = 0;
	ImageView user_hand;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		meView = inflater.inflate(R.layout.me_main2, container, false);
		meActivity2 = this;
		goneview = meView.findViewById(R.id.goneview);
		goneView2 = meView.findViewById(R.id.goneView2);

		meDao = new MeDao(meActivity2);

		initialize(meView); 
		// mContext is assigned only after initialize(); the handler's toasts depend on it.
		mContext = getActivity(); 
		return meView;
	}

	/**
	 * Recreates meDao if it is missing, so it can be called before onCreateView has run; the
	 * result is handled by mHandler, not returned here.
	 */
	public void onHome() {
		if (meDao == null) {
			meDao = new MeDao(meActivity2);
		} 
		meDao.MeInfo(GlobalContext.user.getUserId());
	}


	
	public void onResume()
	{
			super.onResume();
			userid = GlobalContext.user.getUserId();
		
	}
	
	
	
	
	private void initialize(View v) {
		hot_btn = (Button) v.findViewById(R.id.btn_hot_jia);
		hot_btn.setOnClickListener(this);
		new_btn = (Button) v.findViewById(R.id.btn_new_jia);
		new_btn.setOnClickListener(this);
		tabHost = (TabHost) v.findViewById(android.R.id.tabhost);
		// setup() is required before addTab when the TabHost is found by id rather than hosted by
		// a TabActivity.
		tabHost.setup();
		// The tags "fraghot_jia" and "fragnew_jia" are what the click and handler code later pass
		// to setCurrentTabByTag.
		TabHost.TabSpec hotSpec = tabHost.newTabSpec("fraghot_jia")
				.setIndicator("tab2").setContent(R.id.fraghot_jia);
		tabHost.addTab(hotSpec);
		TabHost.TabSpec newSpec = tabHost.newTabSpec("fragnew_jia")
				.setIndicator("tab3").setContent(R.id.fragnew_jia);
		tabHost.addTab(newSpec);
		((RadioButton) hot_btn).setChecked(true);
		text_user_info = (TextView) v.findViewById(R.id.text_user_info);
		text_user_name = (TextView) v.findViewById(R.id.text_user_name);
		me_atten_btn = (Button) v.findViewById(R.id.me_atten_btn);
		me_fans_btn = (Button) v.findViewById(R.id.me_fans_btn);
		user_hand = (ImageView) v.findViewById(R.id.user_hand);
		addfans = (Button) v.findViewById(R.id.addfans);
		addfans.setVisibility(View.GONE);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
 
		// Returning false leaves every touch for other listeners to handle.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.btn_hot_jia:
			if (NetworkHelp.isNetworkAvailable(MeActivity2.this.getActivity())) {
				LoginUser.yamiid = GlobalContext.user.getUserId();
				// Depends on MeAttenActivity.meAttenActivity already having been assigned; the
				// btn_new_jia branch has the same dependency on MeFansActivity.meFansActivity.
				MeAttenActivity.meAttenActivity.onHome();
				tabHost.setCurrentTabByTag("fraghot_jia");
			} else {
				Intent intent = new Intent(MeActivity2.this.getActivity(),
						NetworkErr.class);
				startActivity(intent);
				MeActivity2.this.getActivity().overridePendingTransition(
						R.anim.activity_intent_start,
						R.anim.activity_intent_stop);
			}
			break;
		case R.id.btn_new_jia:
			if (NetworkHelp.isNetworkAvailable(MeActivity2.this.getActivity())) {
				LoginUser.yamiid = GlobalContext.user.getUserId();
				MeFansActivity.meFansActivity.onHome();
				tabHost.setCurrentTabByTag("fragnew_jia");
			} else {
				Intent intent = new Intent(MeActivity2.this.getActivity(),
						NetworkErr.class);
				startActivity(intent);
				MeActivity2.this.getActivity().overridePendingTransition(
						R.anim.activity_intent_start,
						R.anim.activity_intent_stop);
			}
			break;
		case R.id.me_atten_btn:
			// Rapid repeat taps are dropped, so only one AttenActivity is opened.
			if (!OnclickUtil.isFastDoubleClick()) {
			if (NetworkHelp.isNetworkAvailable(MeActivity2.this.getActivity())) {
				Intent intent = new Intent(MeActivity2.this.getActivity(),
						AttenActivity.class);
				LoginUser.yamiid = GlobalContext.user.getUserId();
				// The extras carry the buttons' full label text, such as "关注12", not bare numbers.
				intent.putExtra("attennum", me_atten_btn.getText());
				intent.putExtra("fansnum", me_fans_btn.getText());
				// The "type" extra is the only thing that differs between the two count buttons,
				// so AttenActivity picks which list to show from it.
				intent.putExtra("type", "atten");
				intent.putExtra("userid", userid);
				startActivity(intent);

			} else {
				Intent intent = new Intent(MeActivity2.this.getActivity(),
						NetworkErr.class);
				startActivity(intent);
				MeActivity2.this.getActivity().overridePendingTransition(
						R.anim.activity_intent_start,
						R.anim.activity_intent_stop);
			}
		}
			break;
		case R.id.me_fans_btn:
			if (!OnclickUtil.isFastDoubleClick()) {
			if (NetworkHelp.isNetworkAvailable(MeActivity2.this.getActivity())) {
				Intent intent = new Intent(MeActivity2.this.getActivity(),
						AttenActivity.class);
				LoginUser.yamiid = GlobalContext.user.getUserId();
				intent.putExtra("attennum", me_atten_btn.getText());
				intent.putExtra("fansnum", me_fans_btn.getText());
				intent.putExtra("type", "fans");
				intent.putExtra("userid", userid);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MeActivity2.this.getActivity(),
						NetworkErr.class);
				startActivity(intent);
				MeActivity2.this.getActivity().overridePendingTransition(
						R.anim.activity_intent_start,
						R.anim.activity_intent_stop);
			}
		}
			break;
		}
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a UserData; a null obj would fail at the first status check.
			UserData userData = (UserData) msg.obj;
			// Statuses 1.01 to 1.04 are deliberately ignored, 0.00 fills the profile, 9.01 and all
			// others show different prompts.
			if (userData.getStatus() == StatusUtil.status.get("1.01").intValue()
					|| userData.getStatus() == StatusUtil.status.get("1.02").intValue()
					|| userData.getStatus() == StatusUtil.status.get("1.03").intValue()
					|| userData.getStatus() == StatusUtil.status.get("1.04").intValue()) {
			} else if (userData.getStatus() == StatusUtil.status.get("0.00").intValue()) {
				User user = userData.getData();
				text_user_name.setText(user.getNickName());
				text_user_name.getPaint().setFakeBoldText(true);
				String userinfo = "";
				String sex = "";
				int tensDigit = 0;
				int onesDigit = 0;
				
				// Any gender other than "f" or "m" leaves sex empty, so nothing is appended at the
				// end.
				if (user.getGender().equals("f")) {
					sex = "女生";
				} else if (user.getGender().equals("m")) {
					sex = "男生";
				}
				// The city has its spaces removed and is followed by one space, ready for the next
				// fragment.
				if (user.getCity() != null && !user.getCity().equals("")) {
					userinfo += "来自" + user.getCity().replace(" ", "").trim()
							+ " ";
				}
				// The age label appears only when isAgeVisibility() is false, and the birthday
				// "0001-01-01" suppresses it.
				if (user.isAgeVisibility() != true) {
					String birthday = user.getBirthday();
					birthday = birthday.replace("00:00:00", "");
					if (birthday.trim().equals("0001-01-01") != true) {
						// Half-decade label from the birth year, e.g. "85后"
						tensDigit = Integer.parseInt(user.getBirthday()
								.substring(2, 3));
						// Trace: "1992-03-04" gives 9 and 2; 2 is below 5, so it becomes 0 and
						// "90后" is appended. Characters 2 and 3 must be digits, or parseInt
						// throws.
						onesDigit = Integer.parseInt(user.getBirthday()
								.substring(3, 4));
						if (onesDigit >= 5) {
							onesDigit = 5;
						} else {
							onesDigit = 0;
						}
						userinfo += tensDigit + "" + onesDigit
								+ "后";
					}
				}
				// The constellation is appended, with a trailing space, unless getValue returns
				// "星座".
				if (Constellation.getValue(user.getConstellation()).equals(
						"星座") != true) {
					userinfo = userinfo
							+ Constellation.getValue(user.getConstellation())
							+ " ";
				}
				// The result reads, for example, "来自<city> 90后 <constellation> 女生", with each part
				// present only if its condition held.
				userinfo = userinfo + sex;
				
				text_user_info.setText(userinfo);
				me_atten_btn.setText("关注" + user.getFollowingCount());
				me_fans_btn.setText("粉丝" + user.getFollowersCount());
				// A count button only gets a listener while its count is above zero, so a zero
				// count cannot open the list.
				if (user.getFollowingCount() > 0) {
					me_atten_btn.setOnClickListener(meActivity2);
				} else {
					me_atten_btn.setOnClickListener(null);
				}
				if (user.getFollowersCount() > 0) {
					me_fans_btn.setOnClickListener(meActivity2);
				} else {
					me_fans_btn.setOnClickListener(null);
				}
				text_user_info.getPaint().setFakeBoldText(true);
				

				if (user.getAvatar() == null || user.getAvatar().equals("")) {
					user_hand.setImageResource(R.drawable.default_hand_icon);
				} else {
					String img = user.getAvatar();
					// The avatar URL is switched from the ImageWidth.IMG_S size to HAND_ICON_180
					// and loaded on a new background thread.
					img = img.replace(ImageWidth.IMG_S,
							ImageWidth.HAND_ICON_180);
					GetImage getImage = new GetImage(user_hand, img,
							getActivity(), true);
					Thread thread = new Thread(getImage);
					thread.start();
				}
				hot_btn.setText("分享 "  + user.getPostCount());
				new_btn.setText("喜欢 " + user.getLikeCount());
				// After each successful load, the view returns to the first tab, re-checks its
				// button and refreshes MeAttenActivity's list.
				tabHost.setCurrentTabByTag("fraghot_jia");
				LoginUser.yamiid= GlobalContext.user.getUserId();
			( (RadioButton) hot_btn).setChecked(true);
			MeAttenActivity.meAttenActivity.onHome();
			} else if (userData.getStatus() == StatusUtil.status.get("9.01").intValue()) {
				Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
						Toast.LENGTH_SHORT).show();
			} else {

				Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
