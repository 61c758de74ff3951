/*
 * Login screen that fills in the saved email, then sends each tap to the matching action. The
 * email and password login passes the typed text to LoginDao. Each of the three third-party
 * buttons makes a new ConnectLoginDao with its own code. The result that comes back through
 * onActivityResult goes to whichever ConnectLoginDao was made last. Both the title-bar back icon
 * and the hardware back key finish the screen with the same reverse animation.
 */
package com.nornelio.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nornelio.R;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.dao.ConnectLoginDao;
import com.nornelio.dao.LoginDao;
import com.nornelio.entity.User;
import com.nornelio.util.OnclickUtil;

import java.util.HashMap;
import java.util.Map;

public class SetLoginActivity extends BaseActivity implements OnClickListener {

	public static final int HANDEL1 = 0x00000001;
	public static final int HANDEL2 = 0x00000002;
	public static final int HANDEL3 = 0x00000003;
	PreferenceBiz preferen = null;
	Button btn_login_login;
	EditText edt_login_email;
	EditText edt_login_pwd;
	TextView title_icon_right;
	TextView title_icon_left;
	Button xina_log;
	Button weibo_log;
	Button qqzone_log;
	Dialog dialog = null;
	User user = new User();

	Context mcontext = null;
	Thread thread = null;

	ConnectLoginDao connectLoginDao = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView and filled with
		// setFeatureInt after it, so these three calls must keep this order.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.set_login_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_sethand);
		TextView textView = (TextView) findViewById(R.id.titletext);
		textView.setText(this.getString(R.string.loginwelcome));
		textView.setTextColor(getResources().getColor(R.color.titlered));
		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);
		this.title_icon_right = (TextView) findViewById(R.id.title_icon_right);
		title_icon_right.setBackgroundResource(R.drawable.register_btn_seletor);
		title_icon_right.setOnClickListener(this);
		btn_login_login = (Button) findViewById(R.id.btn_login_login);
		btn_login_login.setOnClickListener(this);
		edt_login_email = (EditText) findViewById(R.id.edt_login_email);
		edt_login_pwd = (EditText) findViewById(R.id.edt_login_pwd);
		// The shared PreferenceBiz gets its context here before init() reads the saved user, so
		// init() must stay after this line.
		preferen = PreferenceBiz.getInstance();
		preferen.setContext(getApplicationContext());
		init();
		xina_log = (Button) this.findViewById(R.id.xina_log);
		xina_log.setOnClickListener(this);
		weibo_log = (Button) this.findViewById(R.id.weibo_log);
		weibo_log.setOnClickListener(this);
		qqzone_log = (Button) this.findViewById(R.id.qqzone_log);
		qqzone_log.setOnClickListener(this);
		// The DAOs built in onClick take mcontext, which is only set here, at the end of onCreate.
		mcontext = this;

	}

	/**
	 * Only the email is restored; the password field stays empty, so the user must type it again.
	 */
	public void init() {

		User user = preferen.getPreferences();
		edt_login_email.setText(user.getEmail());

	}

	@Override
	public void onClick(View v) {
		// 首先要判断软件盘是否隐藏
		if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the double-click check, so even a tap that gets
			// dropped still closes it.
			imm.hideSoftInputFromWindow(edt_login_pwd.getWindowToken(), 0);
		}
		// Taps that OnclickUtil judges too fast are ignored, back icon included.
		if (!OnclickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.btn_login_login:
				String email = edt_login_email.getText().toString();
				String password = edt_login_pwd.getText().toString();
				// The raw field text is sent under the keys "email" and "password" with no check
				// here, so empty strings pass through too.
				Map<String, String> param = new HashMap<String, String>();
				param.put("email", email);
				param.put("password", password);
				LoginDao dao = new LoginDao(mcontext);
				dao.Show(param);
				break;
			case R.id.title_icon_left:
				finish();
				overridePendingTransition(R.anim.activity_intent_back_stop,
						R.anim.activity_intent_back_start);
				break;
			case R.id.title_icon_right:
				Intent intent = new Intent(getApplicationContext(),
						SetRegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_intent_start,
						R.anim.activity_intent_stop);
				// Finishing after starting the register screen keeps this screen off the back
				// stack.
				finish();
				break;
			case R.id.xina_log:
				// Each tap replaces connectLoginDao, so a later result goes to the instance from
				// the most recent third-party tap.
				connectLoginDao = new ConnectLoginDao(mcontext);
				connectLoginDao.Show("XL");
				break;
			case R.id.weibo_log:
				connectLoginDao = new ConnectLoginDao(mcontext);
				connectLoginDao.Show("TX");
				break;
			case R.id.qqzone_log:
				connectLoginDao = new ConnectLoginDao(mcontext);
				connectLoginDao.Show("KJ");
				break;
			default:
				break;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop,
					R.anim.activity_intent_back_start);
		}
		// Returning true for the back key consumes it, so the default back handling does not run;
		// other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null data is ignored. Request code 2 is forwarded only when the result code is also 2;
		// request code 70 maps to "XL", and every other code maps to "KJ".
		if (data != null) {
			if (requestCode == 2) {
				if (resultCode == 2) {
					connectLoginDao.Result("TX", data, requestCode, resultCode);
				}

			} else if (requestCode == 70) {
				connectLoginDao.Result("XL", data, requestCode, resultCode);
			} else {
				connectLoginDao.Result("KJ", data, requestCode, resultCode);
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 如果点到了屏幕外的地方 首先要判断软键盘是否隐藏 是否隐藏通过windows对象获取
		if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The password field's window token is used only to find the window whose keyboard
			// should close.
			imm.hideSoftInputFromWindow(edt_login_pwd.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

}
