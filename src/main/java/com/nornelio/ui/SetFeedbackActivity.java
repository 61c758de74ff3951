/*
 * Collects free-text feedback, sends it on a background thread with device details prepended, and
 * closes the screen once a matching reply comes back. Unsent text is saved through PreferenceBiz
 * when leaving with the back key and restored in onCreate; it is cleared only after a successful
 * post. FeedBackTo runs on a worker thread, builds the message with PhoneInfo, posts it with
 * ShopBiz and hands the BaseBack to mHandler on the main thread.
 */
package com.nornelio.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.biz.ShopBiz;
import com.nornelio.entity.BaseBack;
import com.nornelio.util.OnclickUtil;

public class SetFeedbackActivity extends BaseActivity implements
		View.OnClickListener {
	EditText edt_feedback;
	Button feedback_btn;
	Context mContext = null;
	TextView title_icon_left;
	Thread thread = null;
	PreferenceBiz biz = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.set_feedback_activity);
		mContext = this;
		biz = PreferenceBiz.getInstance();
		// setContext must run before getbackContext is read at the end of onCreate.
		biz.setContext(getApplicationContext());
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_sethand);
		TextView textView = (TextView) findViewById(R.id.titletext);
		textView.setTextColor(getResources().getColor(R.color.titlered));
		textView.setText(getString(R.string.thankfeedback));

		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);

		edt_feedback = (EditText) findViewById(R.id.edt_feedback);
		feedback_btn = (Button) findViewById(R.id.feedback_btn);
		feedback_btn.setOnClickListener(this);

		// Restore the unsent feedback text
		edt_feedback.setText(biz.getbackContext());
	}

	/**
	 * run executes on the thread started in onClick, so the post never blocks the UI; its only way
	 * back is the message sent to mHandler.
	 */
	public class FeedBackTo implements Runnable {
		private String content;

		public FeedBackTo(String content) {
			this.content = content;
		}

		@Override
		public void run() {
			PhoneInfo phoneInfo = new PhoneInfo(mContext);
			content = phoneInfo.getPhoneInfo(content);
			ShopBiz shopBiz = new ShopBiz(SetFeedbackActivity.this);
			BaseBack back = shopBiz.FeedbackPost(content);
			// The handler ignores the what value and casts obj to BaseBack.
			mHandler.obtainMessage(1, back).sendToTarget();
		}

	}

	public class PhoneInfo {

		private Context cxt;
		private TelephonyManager telephonyManager;
		private String IMSI;

		public PhoneInfo(Context context) {
			this.cxt = context;
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

		}

		public String getNativePhoneNumber() {
			return telephonyManager.getLine1Number();
		}

		/**
		 * Starts as N/A. A null subscriber id makes startsWith throw, and that exception is caught
		 * and logged, so N/A is returned; a prefix not listed also keeps N/A.
		 */
		public String getProvidersName() {
			String providersName = "N/A";
			try {
				IMSI = telephonyManager.getSubscriberId();
				if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
					providersName = "\u4e2d\u56fd\u79fb\u52a8";
				} else if (IMSI.startsWith("46001")) {
					providersName = "\u4e2d\u56fd\u8054\u901a";
				} else if (IMSI.startsWith("46003")) {
					providersName = "\u4e2d\u56fd\u7535\u4fe1";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return providersName;
		}

		/**
		 * Builds labelled lines in a fixed order with the user's text last. The sixth line is a
		 * fixed literal and is not read from the installed package.
		 */
		public String getPhoneInfo(String content) {
			String phoneInfo = "";
			phoneInfo = phoneInfo + "\u8fd0\u8425\u5546: " + getProvidersName();
			phoneInfo = phoneInfo + "\n\u624b\u673a\u578b\u53f7: " + Build.MODEL;
			phoneInfo = phoneInfo + "\n\u624b\u673a\u7cfb\u7edf: " + Build.USER;
			phoneInfo = phoneInfo + "\n\u7cfb\u7edf\u7248\u672c: " + Build.VERSION.RELEASE;
			phoneInfo = phoneInfo + "\n\u624b\u673asdk: " + Build.VERSION.SDK;
			phoneInfo = phoneInfo + "\n\u5416\u7c73\u7248\u672c\uff1a1.2.3.4";
			phoneInfo = phoneInfo + "\n\u53cd\u9988\u5185\u5bb9: " + content;
			return phoneInfo;

		}
	}

	/**
	 * Only a reply whose getErrMsg equals the fixed literal clears the saved text and closes the
	 * screen. Any other reply leaves the screen and text unchanged with no message, and getErrMsg
	 * must not return null.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			BaseBack back = (BaseBack) msg.obj;

			if (back.getErrMsg().equals("\u6210\u529f")) {
				biz.Saveback("");
				Toast.makeText(mContext, "\u8c22\u8c22\u60a8\u7684\u5efa\u8bae :)", Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(
						com.nornelio.R.anim.activity_intent_back_stop,
						com.nornelio.R.anim.activity_intent_back_start);
			}
		}
	};

	public void onClick(View v) {
		if (OnclickUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.feedback_btn:
			// Empty text shows a prompt and sends nothing.
			if (edt_feedback.getText().toString().length() <= 0) {

				Toast.makeText(getApplicationContext(), "\u8bf7\u8f93\u5165\u5efa\u8bae",Toast.LENGTH_SHORT).show();
			} else {
				// The limit counts String length in UTF-16 units; 201 characters shows a toast and
				// sends nothing, while 200 is sent.
				if (edt_feedback.getText().toString().length() > 200) {
					Toast.makeText(getApplicationContext(), "\u6700\u591a200\u4e2a\u4e2d\u6587\u5b57\u54e6~",
							Toast.LENGTH_SHORT).show();
				} else {
					// Each accepted click starts a new thread; an earlier one is not stopped, so
					// two quick sends can both post.
					thread = null;
					FeedBackTo backTo = new FeedBackTo(edt_feedback.getText()
							.toString());
					thread = new Thread(backTo);
					thread.start();
				}
			}
			break;
		case R.id.title_icon_left:
			finish();
			overridePendingTransition(com.nornelio.R.anim.activity_intent_back_stop,
					com.nornelio.R.anim.activity_intent_back_start);
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Saves the current text so it reappears next time; leaving through the title icon
			// finishes without saving.
			biz.Saveback(edt_feedback.getText().toString());
			finish();
			overridePendingTransition(com.nornelio.R.anim.activity_intent_back_stop,
					com.nornelio.R.anim.activity_intent_back_start);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
