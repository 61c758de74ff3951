/*
 * Shows the registration form and three social-login buttons. The register click trims the email
 * and nickname, keeps the password as typed, and passes all three in a map to a new RegisterDao.
 * Each social button creates a ConnectRegisterDao and calls Show with a fixed code, and
 * onActivityResult later routes the returned data back to that instance. The title bar offers
 * back, which just finishes, and a login button that replaces this screen with SetLoginActivity.
 * Every click first hides the soft keyboard.
 */
package com.nornelio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.nornelio.R;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.dao.ConnectRegisterDao;
import com.nornelio.dao.RegisterDao;
import com.nornelio.util.OnclickUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *@description : 注册页面
 */
public class SetRegisterActivity extends BaseActivity implements View.OnClickListener {
	private Button registerBtn; // 注册按钮
	TextView title_icon_left;
	TextView title_icon_right;
	EditText edt_register_email, edt_register_name, edt_register_pwd;
	PreferenceBiz preferen = null;
	Thread thread = null;
	Context mContext = null;
	boolean stop = false;
	CheckBox show_pwd;
	Button xina_res, weibo_res, qqzone_res;
	/**
	 * Kept as a field rather than a local because onActivityResult hands the returned data to the
	 * instance created by the most recent social button click.
	 */
	ConnectRegisterDao connectRegisterDao = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.set_register_activity);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_sethand);
		
		mContext = SetRegisterActivity.this;
		TextView titleText = (TextView) findViewById(R.id.titletext);
		titleText.setText(getString(R.string.registerwelcome));
		titleText.setTextColor(getResources().getColor(R.color.titlered));
		
		registerBtn = (Button) this.findViewById(R.id.registerBtn);
		registerBtn.setOnClickListener(this);
		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);
		title_icon_right = (TextView) findViewById(R.id.title_icon_right);
		title_icon_right.setBackgroundResource(R.drawable.login_btn_seletor);
		title_icon_right.setOnClickListener(this);
		
		// No initial state is set on the box, so this listener runs only when the user toggles it.
		// Checked drops the text class so the password shows in plain text, and unchecked masks
		// it.
		show_pwd = (CheckBox) findViewById(R.id.show_pwd);
		show_pwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// 不带文本类别时不作密码处理，明文显示
					edt_register_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					edt_register_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					edt_register_pwd.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					edt_register_pwd.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		edt_register_email = (EditText) this.findViewById(R.id.edt_register_email);
		edt_register_name = (EditText) this.findViewById(R.id.edt_register_name);
		edt_register_pwd = (EditText) this.findViewById(R.id.edt_register_pwd);
		
		preferen = PreferenceBiz.getInstance();
		// The shared PreferenceBiz gets the application context rather than this activity, so the
		// shared instance does not hold on to this screen after it finishes.
		preferen.setContext(getApplicationContext());
		
		xina_res = (Button) findViewById(R.id.xina_res);
		xina_res.setOnClickListener(this);
		weibo_res = (Button) findViewById(R.id.weibo_res);
		weibo_res.setOnClickListener(this);
		qqzone_res = (Button) findViewById(R.id.qqzone_res);
		qqzone_res.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		// 取消输入键盘
		if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edt_register_pwd.getWindowToken(), 0);
		}
		// Fast repeat clicks are ignored, so a double tap cannot start two registrations or two
		// social flows.
		if(OnclickUtil.isFastDoubleClick()){
			
		}else{
			// Each social button builds a fresh ConnectRegisterDao and replaces any earlier one,
			// so a result arriving later is handed to the newest instance.
			if (v.getId() == R.id.xina_res) {
				connectRegisterDao = new ConnectRegisterDao(mContext);
				connectRegisterDao.Show("XL");
			}
			if (v.getId() == R.id.weibo_res) {
				connectRegisterDao = new ConnectRegisterDao(mContext);
				connectRegisterDao.Show("TX");
			}
			if (v.getId() == R.id.qqzone_res) {
				connectRegisterDao = new ConnectRegisterDao(mContext);
				connectRegisterDao.Show("KJ");
			}
			if (v.getId() == R.id.registerBtn) {
				
				RegisterDao registerDao = new RegisterDao(mContext);
				// Email and nickname lose surrounding spaces, while the password is sent exactly
				// as typed, spaces included.
				String email = edt_register_email.getText().toString().trim();
				String name = edt_register_name.getText().toString().trim();
				String pwd = edt_register_pwd.getText().toString();
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("email", email);
				params.put("nickname", name);
				params.put("password", pwd);
				registerDao.Show(params);
			}

			if (v.getId() == R.id.title_icon_left) {
				finish();
				overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
			}

			// 跳转到登录页面
			if (v.getId() == R.id.title_icon_right) {
				// Starts the login screen and then finishes this one, so going back from login
				// does not return to registration.
				Intent loginIntent = new Intent(getApplicationContext(),SetLoginActivity.class);
				startActivity(loginIntent);
				overridePendingTransition(R.anim.activity_intent_start,R.anim.activity_intent_stop);
				finish();
			}
			
		}
		
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the reverse animation and returns true without calling
		// super. Any other key goes to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop,R.anim.activity_intent_back_start);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	public static final int HANDEL1 = 1;
	public static final int HANDEL2 = 2;
	public static final int HANDEL3 = 3;
	public static final int HANDEL4 = 4;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without data are ignored. Request code HANDEL2 goes to TX only when the result
		// code is also HANDEL2. Request code 70 goes to XL, and any other request code is treated
		// as KJ. All three need connectRegisterDao from the click that started the flow; without
		// it (the screen was recreated) the result is ignored.
		if (data != null && connectRegisterDao != null) {
			if (requestCode == HANDEL2) {
				if (resultCode == HANDEL2) {
					connectRegisterDao.Result("TX",data,requestCode,resultCode);
				}
			}else if(requestCode ==70){
				connectRegisterDao.Result("XL",data,requestCode,resultCode);
			}else{
				connectRegisterDao.Result("KJ",data,requestCode,resultCode);
			}

		}
	}
	
	/**
	 * 点击其他解决EdittText得到焦点，且输入法不关闭
	 */
	@Override  
  public boolean onTouchEvent(MotionEvent event) {  
		// Reached only for touches that no view consumed, so taps on empty space hide the keyboard
		// while the soft input mode is unspecified.
		if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edt_register_pwd.getWindowToken(), 0);
		}
     return super.onTouchEvent(event);  
	}  
	
}
