/*
 * Home page fragment with up to three tabs, hot, new and, for logged-in users, attention, switched
 * by three buttons instead of tab indicators. On creation it picks the layout from the login
 * state, and onHome and onLogin switch between the logged-out and logged-in layouts later. It
 * publishes itself in the static homeActivity and reloads the sibling fragments through their
 * static instances' onHome.
 */
package com.nornelio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;

public class HomeActivity extends Fragment implements View.OnClickListener {

	private TabHost tabHost;
	private View homeView;
	private Button atten_btn;
	private Button hot_btn;
	private Button new_btn;
	public static HomeActivity homeActivity = null;

	/**
	 * Shown tab: 1 attention, 2 "fragnew", 3 "fraghot"; used to skip a reload when the shown tab's
	 * button is tapped again.
	 */
	int currentTab = 3;

	public HomeActivity() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homeView = inflater.inflate(R.layout.home_main, container, false);
		initialize(homeView);
		homeActivity = this;
		return homeView;
	}

	// 回到首页，未登陆的状态
	public void onHome() {
		atten_btn.setVisibility(View.GONE);
		((RadioButton) new_btn).setChecked(true);
		HomeHotActivity.homeHotActivity.onHome();
		tabHost.setCurrentTabByTag("fraghot");
		currentTab = 3;

	}

	// 登陆后调整的首页状态
	public void onLogin() {
		tabHost.addTab(tabHost.newTabSpec("fragatten").setIndicator("tab1")
				.setContent(R.id.fragatten));
		atten_btn.setVisibility(View.VISIBLE);
		HomeNewActivity.homeNewActivity.onHome();
		tabHost.setCurrentTabByTag("fragnew");
		((RadioButton) hot_btn).setChecked(true);
		currentTab = 2;

	}

	private void initialize(View v) {

		tabHost = (TabHost) v.findViewById(android.R.id.tabhost);
		atten_btn = (Button) v.findViewById(R.id.btn_atten);
		atten_btn.setOnClickListener(this);
		hot_btn = (Button) v.findViewById(R.id.btn_hot);
		hot_btn.setOnClickListener(this);
		new_btn = (Button) v.findViewById(R.id.btn_new);
		new_btn.setOnClickListener(this);

		// A TabHost found by id must be set up before tabs are added.
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("fraghot").setIndicator("tab2")
				.setContent(R.id.fraghot));
		tabHost.addTab(tabHost.newTabSpec("fragnew").setIndicator("tab3")
				.setContent(R.id.fragnew));

		// 如果已经登陆了改变页面布局
		if (GlobalContext.user.getUserId().intValue() != 0
				&& !"".equals(GlobalContext.user.getToKen())) {
			tabHost.addTab(tabHost.newTabSpec("fragatten").setIndicator("tab1")
					.setContent(R.id.fragatten));
			atten_btn.setVisibility(View.VISIBLE);
			HomeNewActivity.homeNewActivity.onHome();
			tabHost.setCurrentTabByTag("fragnew");
			((RadioButton) hot_btn).setChecked(true);
			currentTab = 2;
		} else {
			atten_btn.setVisibility(View.GONE);
			HomeHotActivity.homeHotActivity.onHome();
			tabHost.setCurrentTabByTag("fraghot");
			((RadioButton) new_btn).setChecked(true);
			currentTab = 3;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_atten:
			tabHost.setCurrentTabByTag("fragatten");
			if (currentTab != 1)
				HomeAttenActivity.homeAttenActivity.onHome();
			currentTab = 1;
			break;
		case R.id.btn_hot:
			// btn_hot shows the "fragnew" tab and btn_new shows "fraghot"; each tab reloads only
			// when switched to from another tab.
			tabHost.setCurrentTabByTag("fragnew");
			if (currentTab != 2)
				HomeNewActivity.homeNewActivity.onHome();
			currentTab = 2;
			break;

		case R.id.btn_new:
			tabHost.setCurrentTabByTag("fraghot");
			if (currentTab != 3)
				HomeHotActivity.homeHotActivity.onHome();
			currentTab = 3;
			break;

		}
	}

}
