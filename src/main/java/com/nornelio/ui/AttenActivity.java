/*
 * Hosts the follow and fan lists as two TabHost pages switched by two radio buttons rather than by
 * the tab indicators. The user id from the intent is written into the static LoginUser.yamiid
 * before the layout is inflated, so any screen reading that field later also sees this user. The
 * "type" extra picks the first page; the title back button and the back key both close the screen.
 */
package com.nornelio.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.nornelio.R;
import com.nornelio.biz.LoginUser;

/**
 * 关注和粉丝两个列表页。extra：attennum/fansnum 为两个按钮的文字（如"关注12"），
 * type 为 "atten" 或 "fans"（先显示哪一页），userid 为主页的用户。
 */
public class AttenActivity extends BaseFrameActivity implements View.OnClickListener {

	TextView title_icon_left = null;
	TabHost tabHost;
	RadioButton btn_atten_tab, btn_fans_tab;
	int userid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Custom title features must be requested before setContentView, which is why this comes
		// first and setFeatureInt follows the layout.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		// 两个列表在 setContentView 时创建并按 LoginUser.yamiid 加载，所以先设置
		userid = getIntent().getIntExtra("userid", 0);
		// A missing "userid" extra stores 0 here.
		LoginUser.yamiid = userid;
		setContentView(R.layout.atten_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_sethand);

		((TextView) findViewById(R.id.titletext)).setText("关注和粉丝");
		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);

		btn_atten_tab = (RadioButton) findViewById(R.id.btn_atten_tab);
		btn_fans_tab = (RadioButton) findViewById(R.id.btn_fans_tab);
		btn_atten_tab.setText(getIntent().getCharSequenceExtra("attennum"));
		btn_fans_tab.setText(getIntent().getCharSequenceExtra("fansnum"));
		btn_atten_tab.setOnClickListener(this);
		btn_fans_tab.setOnClickListener(this);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found with findViewById needs setup before addTab can be called.
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("frag_atten").setIndicator("tab1")
				.setContent(R.id.frag_atten));
		tabHost.addTab(tabHost.newTabSpec("frag_fans").setIndicator("tab2")
				.setContent(R.id.frag_fans));

		// Any other value, including a missing extra, opens the follow page.
		if ("fans".equals(getIntent().getStringExtra("type"))) {
			btn_fans_tab.setChecked(true);
			tabHost.setCurrentTabByTag("frag_fans");
		} else {
			btn_atten_tab.setChecked(true);
			tabHost.setCurrentTabByTag("frag_atten");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_atten_tab:
			tabHost.setCurrentTabByTag("frag_atten");
			break;
		case R.id.btn_fans_tab:
			tabHost.setCurrentTabByTag("frag_fans");
			break;
		case R.id.title_icon_left:
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop,
					R.anim.activity_intent_back_start);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop,
					R.anim.activity_intent_back_start);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
