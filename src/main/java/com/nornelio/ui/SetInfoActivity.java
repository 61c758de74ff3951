/*
 * Collects a nickname and email from a user who signed in through a third-party account and
 * completes registration with them. onCreate reads the Connect object from the "connect" Intent
 * extra, and the finish button copies the trimmed fields onto it and sends its token fields and
 * the new values to ConnectInfoDao.show as a map. Background Runnables post their results to
 * mHandler: HANDEL1 carries the registration reply, HANDEL2 the full user info and HANDEL3 the
 * short user info. A successful HANDEL1 starts both info lookups, HANDEL2 opens SetPerpeoActivity
 * and closes this screen, and HANDEL3 copies the profile into GlobalContext.user and
 * PreferenceBiz. Cancelling the progress dialog sets stop, after which mHandler ignores every
 * message.
 */
package com.nornelio.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.ConnectBiz;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.biz.UserBiz;
import com.nornelio.dao.ConnectInfoDao;
import com.nornelio.entity.Connect;
import com.nornelio.entity.User;
import com.nornelio.entity.UserData;
import com.nornelio.util.OnclickUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录用户填写注册信息的界面
 * 
 * 
 */
public class SetInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes for mHandler: registration reply, full user info, short user info.
	 */
	public static final int HANDEL1 = 1;
	public static final int HANDEL2 = 2;
	public static final int HANDEL3 = 3;

	TextView title_icon_left;// 标题栏返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.set_info_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_sethand);
		TextView textView = (TextView) findViewById(R.id.titletext);
		textView.setText(getString(R.string.registerwelcome));
		textView.setTextColor(getResources().getColor(R.color.titlered));
		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);

		// Must be present in the Intent, since the finish button calls setters on it without a
		// null check.
		connect = (Connect) this.getIntent().getSerializableExtra("connect");

		btn_info_finish = (Button) findViewById(R.id.btn_info_finish);
		btn_info_finish.setOnClickListener(this);

		edt_login_nickname = (EditText) findViewById(R.id.edt_login_nickname);
		edt_login_email = (EditText) findViewById(R.id.edt_login_email);

	}

	EditText edt_login_nickname;
	EditText edt_login_email;
	Connect connect = null;
	Button btn_info_finish = null;

	@Override
	public void onClick(View v) {
		if (OnclickUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_info_finish:
			// Both fields are trimmed, so input that is only spaces is sent as an empty string.
			String email = edt_login_email.getText().toString().trim();
			/** 保存用户邮箱 */
			
			String name = edt_login_nickname.getText().toString().trim();
			/** 保存用户昵称 */
			
			connect.setEmail(email);
			connect.setNickname(name);
			// Keys expected by ConnectInfoDao.show; the token values come unchanged from the
			// Connect passed to this screen.
			Map<String, String> params=new HashMap<String, String>();
			params.put("openKey", connect.getOpenkey());
			params.put("accessToken",connect.getAccessToken());
			params.put("refreshToken", connect.getRefreshToken());
			params.put("expires",connect.getExpires());
			params.put("openId", connect.getOpenid());
			params.put("nickname", connect.getNickname());
			params.put("email", connect.getEmail());
		    ConnectInfoDao connectInfoDao=new ConnectInfoDao(this);
		    connectInfoDao.show(params);
			break;
		case R.id.title_icon_left:
			
			this.finish();
			overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
			break;
		}
	}

	Thread thread = null;
	/**
	 * Set by the dialog's cancel listener; while true, mHandler drops all messages. Only
	 * showProgress clears it.
	 */
	boolean stop = false;
	ProgressDialog progressDialog = null;

	public void showProgress(String loading) {
		stop = false;
		// Each call builds a new dialog, so only the latest one is kept in progressDialog for the
		// handlers to cancel.
		progressDialog = new ProgressDialog(SetInfoActivity.this);
		progressDialog.setMessage(loading);
		progressDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
		progressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling does not stop a running thread; it only clears the reference and
				// raises stop, so the thread's later reply is ignored.
				thread = null;
				stop = true;
			}
		});
		progressDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
		}
		// Back is consumed here after finish so the default handling does not run too.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!stop) {
				switch (msg.what) {
				case HANDEL1:
					UserData registerData = (UserData) msg.obj;
					String message = registerData.getErrMsg().toString();
					// Success is detected by the error text "成功", not by status; the three known
					// failure statuses close the dialog and show a toast, and any other failure
					// changes nothing and leaves the dialog open.
					if (message.equals("成功")) {
						User user = registerData.getData();
						// The id and token must be stored before the lookups start, since PersonSo
						// reads the id from GlobalContext.user.
						GlobalContext.user.setUserId(user.getUserId());
						GlobalContext.user.setToKen(user.getToKen());

						thread = null;
						// The two lookups run in parallel, so HANDEL2 and HANDEL3 can arrive in
						// either order; thread ends up holding only the second one.
						PersonSoSim personSoSim = new PersonSoSim();
						thread = new Thread(personSoSim);
						thread.start();

						thread = null;
						PersonSo personSo = new PersonSo(GlobalContext.user.getUserId());
						thread = new Thread(personSo);
						thread.start();
						
					} else if (registerData.getStatus() == 20040) {
						if (progressDialog != null) {
							progressDialog.cancel();
						}
						Toast.makeText(getApplicationContext(), "账号已经注册了", Toast.LENGTH_SHORT).show();
					} else if (registerData.getStatus() == 20007) {
						if (progressDialog != null) {
							progressDialog.cancel();
						}
						Toast.makeText(getApplicationContext(), "邮箱已存在", Toast.LENGTH_SHORT).show();
					} else if (registerData.getStatus() == 20004) {
						if (progressDialog != null) {
							progressDialog.cancel();
						}
						Toast.makeText(getApplicationContext(), "昵称已存在", Toast.LENGTH_SHORT).show();
					}
					break;

				case HANDEL2:
					UserData userInfo = (UserData) msg.obj;
					String infoMessage = userInfo.getErrMsg();
					if (infoMessage.equals("成功")) {
						if (progressDialog != null) {
							progressDialog.cancel();
						}
						
						// Tells the main tab activity a login happened, with mode 2, before the
						// profile screen opens; any other error text leaves the dialog showing.
						GlobalContext.mainTabActivity.onLogin(2);
						Intent intent = new Intent(getApplicationContext(), SetPerpeoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", userInfo.getData());
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
						finish();
					}
				
					break;
				case HANDEL3:
					
					UserData simpleInfo = (UserData) msg.obj;
					// A missing reply or payload is ignored, leaving the global user as it was.
					if (simpleInfo == null || simpleInfo.getData() == null) {
						break;
					}
					User savedUser = new User();
					User us = simpleInfo.getData();
					String ava = us.getAvatar();
					if(ava!=null&&!ava.equals("")){
						ava = ava.replace("s_", "180_180_");
					} 
					
					// The id and token come from the global user set in HANDEL1; the other fields
					// come from the reply.
					savedUser.setUserId(GlobalContext.user.getUserId());
					savedUser.setToKen(GlobalContext.user.getToKen());
					savedUser.setAvatar(ava);
					savedUser.setEmail(us.getEmail());
					savedUser.setNickName(us.getNickName());
					savedUser.setCityId(us.getCityId());
					savedUser.setCity(us.getCity());
					savedUser.setReceiveMail(us.isReceiveMail());
					
					GlobalContext.user.setAvatar(ava);
					GlobalContext.user.setEmail(us.getEmail());
					GlobalContext.user.setNickName(us.getNickName());
					GlobalContext.user.setCityId(us.getCityId());
					GlobalContext.user.setCity(us.getCity());
					GlobalContext.user.setReceiveMail(us.isReceiveMail());
				
					// preferen is assigned only in RegisterTo.run, so that must have run before a
					// HANDEL3 message arrives.
					preferen.Save(savedUser);
					break;
				}
			}
		};
	};

	RegisterTo registerTo = null;

	public class RegisterTo implements Runnable {
		@Override
		public void run() {
			// Sets up the PreferenceBiz that HANDEL3 later uses for saving.
			preferen = PreferenceBiz.getInstance();
			preferen.setContext(getApplicationContext());
			long actionlong = System.currentTimeMillis();
			ConnectBiz biz = new ConnectBiz(SetInfoActivity.this);
			UserData data = biz.ConnectRegister(connect);
			long endlong = System.currentTimeMillis();
			// A fast reply gets a fixed 500 ms delay: a 300 ms call posts after about 800 ms,
			// while a 1200 ms call posts at once.
			if (endlong - actionlong < 1000) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
			mHandler.obtainMessage(HANDEL1, data).sendToTarget();
		}
	}

	PreferenceBiz preferen = null;

	public class PersonSo implements Runnable {
		int personId = 0;

		public PersonSo(int personId) {
			this.personId = personId;
		}

		public void run() {
			UserBiz ubiz = new UserBiz(SetInfoActivity.this);
			// Posts whatever UserInfo returns, even null, which HANDEL2 then dereferences without
			// a check.
			mHandler.obtainMessage(HANDEL2, ubiz.UserInfo(personId)).sendToTarget();
		}
	}
	
	public class PersonSoSim implements Runnable {

		public void run() {
			UserBiz ubiz = new UserBiz(SetInfoActivity.this);
			mHandler.obtainMessage(HANDEL3, ubiz.UserSimpleInfo()).sendToTarget();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes close the keyboard, but only while the window's soft
		// input mode is unspecified.
		if (getWindow().getAttributes().softInputMode == android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edt_login_email.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

}
