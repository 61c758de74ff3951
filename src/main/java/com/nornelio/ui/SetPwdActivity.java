/*
 * Lets the user change their password. The save click puts the old and new passwords into a map
 * and passes it to a new PwdDao. When that call returns true, the form is disabled and the title
 * shows a progress prompt. mHandler receives the reply as a BaseBack, re-enables the form and
 * restores the title. Depending on the status, it then opens an error screen, shows a toast, or
 * finishes on success. A checkbox switches the new-password field between masked and plain text,
 * and touches outside the fields hide the soft keyboard.
 */
package com.nornelio.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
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
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.dao.PwdDao;
import com.nornelio.entity.BaseBack;
import com.nornelio.util.OnclickUtil;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *@description : 修改密码
 */
public class SetPwdActivity extends BaseActivity implements android.view.View.OnClickListener {
	
	private EditText edt_user_oldpwd, edt_user_newpwd;
	private Button btn_password_save;
	TextView title_icon_left;
	Dialog dialog = null;
	Context mContext = null;
	Thread thread = null;
	TextView titleText = null;
	PwdDao pwdDao = null;
	private CheckBox setpwd_show;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt can
		// apply the title layout only after the content view exists, so these three calls must
		// stay in this order.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 设置自定义标题
		this.setContentView(R.layout.set_pwd_activity);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_sethand);
		
		titleText = (TextView) findViewById(R.id.titletext);
		setTitle(PrompUtil.promp.get("1.060"));
		mContext = SetPwdActivity.this;
		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);

		setpwd_show = (CheckBox) findViewById(R.id.setpwd_show);
		// The box is checked before its listener is attached, so this initial state fires no
		// callback. That matters because edt_user_newpwd is only looked up further below and would
		// still be null here.
		setpwd_show.setChecked(true);
		setpwd_show.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					// 不带文本类别时不作密码处理，明文显示
					edt_user_newpwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					// With the text class included, the password variation takes effect and the
					// input is masked, so unchecking the box hides the new password.
					edt_user_newpwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD); 
				}
			}
		});
		
		
		edt_user_oldpwd = (EditText) findViewById(R.id.edt_user_oldpwd);
		edt_user_newpwd = (EditText) findViewById(R.id.edt_user_newpwd);
		edt_user_newpwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

			@Override
			public void afterTextChanged(Editable arg0) {
				CharSequence text = edt_user_newpwd.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
		btn_password_save = (Button) findViewById(R.id.btn_password_save);
		btn_password_save.setOnClickListener(this);

		
	}
	public void setTitle(String str) {
		titleText.setText(str);
	}
	
	/**
	 * Disables every input and the save button while a request is outstanding, so no second save
	 * can start until mHandler turns them back on.
	 */
	public void  setFormEnabled(boolean enabled){
		setpwd_show.setEnabled(enabled);
		edt_user_oldpwd.setEnabled(enabled);
		edt_user_newpwd.setEnabled(enabled);
		btn_password_save.setEnabled(enabled);
	}
	
	/**
	 * The form is re-enabled and the title restored before the status is checked. A status
	 * matching none of the branches therefore leaves the screen usable with no message. Statuses
	 * "1.01", "1.03" and "1.04" open NetErro and "1.02" opens NetWeihuErr, each started for a
	 * result with the status as the request code.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			BaseBack back = (BaseBack) msg.obj;
			setFormEnabled(true);
			setTitle(PrompUtil.promp.get("1.060"));
			if (back.getStatus() == StatusUtil.status.get("1.01")) {
				Intent intent = new Intent(mContext, NetErro.class);
				startActivityForResult(intent, back.getStatus());
				overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
			} else if (back.getStatus() == StatusUtil.status.get("1.02")) {
				Intent intent = new Intent(mContext, NetWeihuErr.class);
				startActivityForResult(intent, back.getStatus());
				overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
			} else if (back.getStatus() == StatusUtil.status.get("1.03")) {
				Intent intent = new Intent(mContext, NetErro.class);
				startActivityForResult(intent, back.getStatus());
				overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
			} else if (back.getStatus() == StatusUtil.status.get("1.04")) {
				Intent intent = new Intent(mContext, NetErro.class);
				startActivityForResult(intent, back.getStatus());
				overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
			} else if (back.getStatus() == StatusUtil.status.get("0.00")) {
				Toast.makeText(mContext, PrompUtil.promp.get("1.028"),Toast.LENGTH_SHORT).show();
				SetPwdActivity.this.finish();
				overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
			}else if (back.getStatus() == StatusUtil.status.get("2.02")) {
				Toast.makeText(mContext, PrompUtil.promp.get("1.024"),Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Clicks that OnclickUtil reports as fast repeats are dropped entirely, which keeps a
		// double tap from sending two save requests.
		if(OnclickUtil.isFastDoubleClick()){
			
		}else{
			if (v.getId() == R.id.title_icon_left) {
				finish();
				overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
			}
			if (v.getId() == R.id.btn_password_save) {
				String oldpwd = edt_user_oldpwd.getText().toString();
				String newpwd = edt_user_newpwd.getText().toString();
				Map<String, String> params = new HashMap<String, String>();
				params.put("password", oldpwd);
				params.put("newPassword", newpwd);
				// A new PwdDao is built on every save. If Save returns false, the form stays
				// enabled and the title unchanged.
				pwdDao = new PwdDao(mContext);
				if (pwdDao.Save(params)) {
					setFormEnabled(false);
					setTitle(PrompUtil.promp.get("1.032"));
				}
			}
			
		}
	}
	/**
	 * The back key closes the screen with the reverse animation and returns true. Because of the
	 * short-circuit, super.onKeyDown is reached only for other keys.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);

		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}
	
	
	/**
	 * 点击其他解决EdittText得到焦点，且输入法不关闭
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumed reach here. They hide the keyboard only while the
		// window's soft input mode is unspecified.
		if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edt_user_newpwd.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
