/*
 * Shows the signed-in user's bound email and a checkbox for whether they receive mail. onCreate
 * ends with init(), which requests the current setting through EmailDao and disables the box. The
 * HANDEL2 reply stores that setting in preferences and in GlobalContext.user and checks the box,
 * using skipCheck so this programmatic change is not sent back. A user toggle sends the new value
 * through EmailDao.Save and disables the box; the HANDEL1 reply re-enables it and, on success,
 * records the value. Both replies send network and maintenance statuses to error screens.
 */
package com.nornelio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.dao.EmailDao;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.User;
import com.nornelio.entity.UserData;
import com.nornelio.util.OnclickUtil;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *@description : 设置我的设置
 */
public class SetUserActivity extends BaseActivity  implements android.view.View.OnClickListener {
	
	TextView title_icon_left;
	EditText edt_bang_email;
	CheckBox cb_email;
	/**
	 * skipCheck is 1 only between the initial load checking the box and the change event that follows.
	 * The listener reads it to skip sending that programmatic check.
	 */
	int skipCheck=0;
	Thread thread = null;
	Context mContext = null;
	EmailDao emailDao = null;
	TextView titleText = null;
	/**
	 * Holds the value most recently sent by the checkbox listener; the HANDEL1 success branch
	 * writes it to preferences.
	 */
	boolean receiveMail = false;
	public static final int HANDEL1 = 1;
	public static final int HANDEL2 = 2;
	
	/**
	 * msg.what selects the reply kind: HANDEL1 carries a BaseBack for a save, HANDEL2 carries a
	 * UserData for the initial load, and other values are ignored. Both branches re-enable the box
	 * and restore the title before checking the status, so the box becomes usable again whatever
	 * the outcome.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDEL1:// 修改邮箱
					setTitleText(PrompUtil.promp.get("1.068"));
					setMailBoxEnabled(true);
					BaseBack saveResult = (BaseBack) msg.obj;
					if (saveResult.getStatus() == StatusUtil.status.get("1.01")) {
						Intent intent = new Intent(mContext, NetErro.class);
						startActivityForResult(intent, saveResult.getStatus());
						overridePendingTransition(R.anim.activity_intent_start,R.anim.activity_intent_stop);
					} else if (saveResult.getStatus() == StatusUtil.status.get("1.02")) {
						Intent intent = new Intent(mContext, NetWeihuErr.class);
						startActivityForResult(intent, saveResult.getStatus());
						overridePendingTransition(R.anim.activity_intent_start,R.anim.activity_intent_stop);
					} else if (saveResult.getStatus() == StatusUtil.status.get("1.03")) {
						Intent intent = new Intent(mContext, NetErro.class);
						startActivityForResult(intent, saveResult.getStatus());
						overridePendingTransition(R.anim.activity_intent_start,R.anim.activity_intent_stop);
					} else if (saveResult.getStatus() == StatusUtil.status.get("1.04")) {
						Intent intent = new Intent(mContext, NetErro.class);
						startActivityForResult(intent, saveResult.getStatus());
						overridePendingTransition(R.anim.activity_intent_start,R.anim.activity_intent_stop);
					} else if (saveResult.getStatus() == StatusUtil.status.get("0.00")) {
						// The cached user takes the box state at reply time, while the preferences
						// take receiveMail, the value that was actually sent.
						GlobalContext.user.setReceiveMail(cb_email.isChecked());
						PreferenceBiz biz=PreferenceBiz.getInstance();
						biz.setContext(getApplicationContext());
						biz.saveMail(receiveMail);
						Toast.makeText(mContext, "设置更新成功",Toast.LENGTH_SHORT).show();
					} else if (saveResult.getStatus() == StatusUtil.status.get("2.29")) {
						GlobalContext.mainTabActivity.onHome();
					}else if (saveResult.getStatus() == StatusUtil.status.get("9.01")) {
							Toast.makeText(mContext, PrompUtil.promp.get("1.013"),Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(mContext, PrompUtil.promp.get("1.014"),Toast.LENGTH_SHORT).show();
					}
					break;
				case HANDEL2:// 初始化设置
					setTitleText(PrompUtil.promp.get("1.068"));
					setMailBoxEnabled(true);
					UserData mailSetting  = (UserData) msg.obj;
					if (mailSetting.getStatus() == StatusUtil.status.get("1.01")) {
						Intent intent = new Intent(mContext, NetErro.class);
						startActivityForResult(intent, mailSetting.getStatus());
						overridePendingTransition(R.anim.activity_intent_start,R.anim.activity_intent_stop);
					} else if (mailSetting.getStatus() == StatusUtil.status.get("1.02")) {
						Intent intent = new Intent(mContext, NetWeihuErr.class);
						startActivityForResult(intent, mailSetting.getStatus());
						overridePendingTransition(R.anim.activity_intent_start,R.anim.activity_intent_stop);
					} else if (mailSetting.getStatus() == StatusUtil.status.get("1.03")) {
						Intent intent = new Intent(mContext, NetErro.class);
						startActivityForResult(intent, mailSetting.getStatus());
						overridePendingTransition(R.anim.activity_intent_start,R.anim.activity_intent_stop);
					} else if (mailSetting.getStatus() == StatusUtil.status.get("1.04")) {
						Intent intent = new Intent(mContext, NetErro.class);
						startActivityForResult(intent, mailSetting.getStatus());
						overridePendingTransition(R.anim.activity_intent_start,R.anim.activity_intent_stop);
					} else if (mailSetting.getStatus() == StatusUtil.status.get("0.00")) {
						
						// Preferences and the cached user both take the server value before the
						// box is updated, so they hold it even when no change event follows.
						preferen.saveMail(mailSetting.getData().isReceiveMail());
						
						
						GlobalContext.user.setReceiveMail(mailSetting.getData().isReceiveMail());
						// Example: the server returns true and the box is unchecked. skipCheck
						// becomes 1, setChecked(true) fires the listener with isChecked true,
						// nothing is sent, and skipCheck drops back to 0. With false,
						// setChecked(false) on an unchecked box fires no event. If the box were
						// already checked, setChecked(true) would fire nothing and skipCheck would
						// stay 1 until the next toggle, an uncheck, which is sent anyway.
						if (GlobalContext.user.isReceiveMail()) {
							skipCheck=1;
						} else {
							skipCheck=0;
						}
						cb_email.setChecked(GlobalContext.user.isReceiveMail());  
						
						
					} else if (mailSetting.getStatus() == StatusUtil.status.get("2.29")) {
						GlobalContext.mainTabActivity.onHome();
					}else if (mailSetting.getStatus() == StatusUtil.status.get("9.01")) {
								Toast.makeText(mContext, PrompUtil.promp.get("1.013"),Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(mContext, PrompUtil.promp.get("1.014"),Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};
	User user = null;
	PreferenceBiz preferen = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 设置自定义标题
		this.setContentView(R.layout.set_user_activity);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_sethand);
		
		mContext = SetUserActivity.this;
		
		titleText = (TextView) findViewById(R.id.titletext);
		setTitleText(PrompUtil.promp.get("1.068"));
		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);

		edt_bang_email = (EditText) findViewById(R.id.edt_bang_email);
		edt_bang_email.setEnabled(false);
		
		cb_email = (CheckBox) findViewById(R.id.cb_email);
		cb_email.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				
				// A change caught by the guard is neither sent nor clears skipCheck.
				if(OnclickUtil.isFastDoubleClick()){
					
				}else{
					// skipCheck == 1 表示由初始化勾选触发，不提交
					if (!isChecked || skipCheck != 1) {
						// receiveMail is set before sending so the HANDEL1 reply can persist the
						// value that was requested. The box stays disabled until that reply
						// arrives, which blocks a second toggle in the meantime. Example:
						// unchecking sends {"receiveMail": "false"} and shows the "1.032" prompt.
						receiveMail = isChecked;
						Map<String, String> params = new HashMap<String, String>();
						params.put("receiveMail", receiveMail + "");
						emailDao.Save(params);
						setTitleText(PrompUtil.promp.get("1.032"));
						setMailBoxEnabled(false);
					}
					// Reset after every change that is not a fast repeat, so the skip applies to
					// at most one event.
					skipCheck = 0;
				}
			}
		});
		
		// preferen must be set before init() because the HANDEL2 success branch writes the loaded
		// setting through it.
		preferen = PreferenceBiz.getInstance();
		preferen.setContext(getApplicationContext());
		
		init();
	}
	
	public void setMailBoxEnabled(boolean enabled) {
		cb_email.setEnabled(enabled);
		
	}
	
	public void setTitleText(String str) {
		titleText.setText(str);
	}
	
	
	/**
	 * emailDao is created here, so the checkbox listener can send only after init has run. The box
	 * is disabled until the HANDEL2 reply re-enables it, which keeps user toggles from reaching
	 * the listener before the setting is known. The email field is filled from the cached user,
	 * not from the reply.
	 */
	public void init() {
		Map<String, String> params = new HashMap<String, String>();
		// The user id is sent in its string form, for example 42 becomes "42".
		params.put("userId", GlobalContext.user.getUserId()+"");
		emailDao = new EmailDao(mContext);
		emailDao.show(params);
		
		edt_bang_email.setText(GlobalContext.user.getEmail());
		setTitleText(PrompUtil.promp.get("1.031"));
		setMailBoxEnabled(false);
	}
	
	
	@Override
	public void onClick(View v) {
		// Only the back icon is handled, and fast repeats are dropped before the switch.
		if(OnclickUtil.isFastDoubleClick()){
			
		}else{
			switch (v.getId()) {
				case R.id.title_icon_left:
					finish();
					overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
					break;
				default:
					break;
			}
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the reverse animation and returns true without calling
		// super; other keys go to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			thread = null;
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop,R.anim.activity_intent_back_start);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 点击其他解决EdittText得到焦点，且输入法不关闭
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumed reach here. They hide the keyboard while the soft
		// input mode is unspecified.
		if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edt_bang_email.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
