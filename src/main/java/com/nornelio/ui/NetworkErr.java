/*
 * Shows a network-error screen under a custom title bar. The title's back button and the hardware
 * Back key both finish the activity with the same reverse transition. Each touch on the open_net
 * view checks connectivity through NetworkHelp and swaps the view's background. When the device is
 * offline it also shows a short toast.
 */
package com.nornelio.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.util.NetworkHelp;

public class NetworkErr extends BaseActivity implements OnTouchListener {
	TextView title_icon_left = null;
	TextView open_net = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature has to be requested before setContentView, and setFeatureInt
		// can only come after it, so these three calls must stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.networderr);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_sethand);
		((TextView) findViewById(R.id.titletext)).setText("网络连接");
		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.title_icon_left) {
					finish();
					overridePendingTransition(
							R.anim.activity_intent_back_stop,
							R.anim.activity_intent_back_start);
				}
			}
		});
		open_net = (TextView) findViewById(R.id.open_net);
		open_net.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// This runs for every touch event, including down, move and up, so one gesture can repeat
		// the check and show several toasts.
		if (NetworkHelp.isNetworkAvailable(this.getApplicationContext())) {
			open_net.setBackgroundResource(R.drawable.neterrcolor);
		} else {
			open_net.setBackgroundResource(R.drawable.neterr);
			Toast.makeText(getApplicationContext(), "网络连接错误,请刷新重试!",
					Toast.LENGTH_SHORT).show();
		}
		// Returning false leaves the event unconsumed, so any click handling on the view still
		// receives it.
		return false;
	}

	/**
	 * Back is consumed by returning true after finishing; every other key goes to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听手机回退键
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop,
					R.anim.activity_intent_back_start);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
