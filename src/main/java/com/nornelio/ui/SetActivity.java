/*
 * Settings tab built as a Fragment, with six option buttons and one login/logout button. The login
 * button's label is refreshed from GlobalContext.user on creation and on every onResume, and that
 * label decides whether a click opens the login screen or a logout confirmation dialog. The option
 * buttons open their settings screens only when the user has a non-zero id and a non-empty token,
 * and show a toast otherwise.
 */
package com.nornelio.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.util.NetworkHelp;
import com.nornelio.util.OnclickUtil;

import java.util.ArrayList;
import java.util.List;

public class SetActivity extends Fragment implements View.OnClickListener,
		View.OnTouchListener {
	/** -------------------初始化按钮---------------------------- **/
	private List<Button> setButtons;
	private Button loginBtn;
	private View setview;

	Thread thread = null;
	boolean stop = false;
	public static final int HANDEL2 = 2;
	Dialog dialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setview = inflater.inflate(R.layout.set_main, container, false);
		initialize(setview);
		return setview;
	}

	protected void initialize(View view) {
		// Buttons are added at fixed indexes 0 to 5; each gets this fragment as its click
		// listener, and onClick tells them apart by view id.
		setButtons = new ArrayList<Button>();
		// 注册监听
		setButtons.add(0, (Button) view.findViewById(R.id.set_hand_han));
		setButtons.add(1, (Button) view.findViewById(R.id.set_perpeo_han));
		setButtons.add(2, (Button) view.findViewById(R.id.set_bang_han));
		setButtons.add(3, (Button) view.findViewById(R.id.set_pwd_han));
		setButtons.add(4, (Button) view.findViewById(R.id.set_user_han));
		setButtons.add(5, (Button) view.findViewById(R.id.set_feedback_han));

		for (Button button : setButtons) {
			button.setOnClickListener(this);
		}
		// 登录
		loginBtn = (Button) view.findViewById(R.id.set_login_btn);
		loginBtn.setOnClickListener(this);
		// Sets the login label before the view is first shown.
		init();
	}

	

	public void init() {
		// The label shows logout when the user has a non-null email and a non-empty token; onClick
		// instead gates the option buttons on user id and token.
		if (GlobalContext.user.getEmail() != null && !GlobalContext.user.getToKen().equals("")) {
			loginBtn.setText(getResources().getString(R.string.logout));
		} else {
			loginBtn.setText(getResources().getString(R.string.login));
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here updates the label after returning from SetLoginActivity or any other
		// screen.
		init() ;
	}

	@Override
	public void onClick(View v) {
		if(!OnclickUtil.isFastDoubleClick()){
		if (v.getId() == R.id.set_login_btn) {
			
			// The branch is chosen by comparing the label with the login and logout strings, so
			// the label must come from those resources, as init sets it.
			if (loginBtn.getText().toString().trim().equals(getResources().getString(R.string.login))) {

				Intent loginIntent = new Intent(getActivity(),
						SetLoginActivity.class);
				startActivity(loginIntent);
				getActivity().overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop) ;
			} else if (loginBtn.getText().toString().trim().equals(getResources().getString(R.string.logout))) {
				LayoutInflater inflater = getActivity().getLayoutInflater() ;
				
				
				View layout = inflater.inflate(R.layout.finish_dialog, null) ;
				
				Button btn = (Button) layout.findViewById(R.id.finish_btn) ;
				btn.setText("退出登录") ;
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// dialog is assigned below before it is shown, so it is set by the time
						// this button can be clicked; this handler itself only resets the label
						// and calls onHome on GlobalContext.mainTabActivity.
						dialog.cancel() ;
						loginBtn.setText(getResources().getString(R.string.login));
						GlobalContext.mainTabActivity.onHome();
						
					}
				});

				dialog = new Dialog(getActivity(),R.style.dialog) ; 
				dialog.setContentView(layout) ;
				dialog.show() ;
				// A touch outside the dialog dismisses it without running the logout handler.
				dialog.setCanceledOnTouchOutside(true) ;
			
			}
			
		} else {
			if(GlobalContext.user.getUserId() == 0 || GlobalContext.user.getToKen().equals("") ){
				Toast.makeText(getActivity(), "您还没有登录", Toast.LENGTH_SHORT).show();
			}else{
			switch (v.getId()) {
			case R.id.set_hand_han:
				Intent handIntent = new Intent(getActivity(), SetHandActivity.class);
				startActivity(handIntent);
				getActivity().overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop) ;
				break;
			case R.id.set_perpeo_han:
				// The profile screen opens only when a network is available, otherwise NetworkErr
				// is shown; the user id goes along as the userid extra.
				if (NetworkHelp.isNetworkAvailable(getActivity())) {
				Intent perpeoIntent = new Intent(getActivity(),	SetPerpeoActivity.class);
				perpeoIntent.putExtra("userid", GlobalContext.user.getUserId());
				startActivity(perpeoIntent);
				getActivity().overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop) ;
				}else {
					Intent intent=new Intent(getActivity(), NetworkErr.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop) ;
				}
				break;
			case R.id.set_bang_han:
				Intent bangIntent = new Intent(getActivity(),
						SetBangActivity.class);
				Bundle bundle = new Bundle();
				bangIntent.putExtras(bundle);
				startActivity(bangIntent);
				getActivity().overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop) ;
				break;
			case R.id.set_pwd_han:
				Intent pwdIntent = new Intent(getActivity(),
						SetPwdActivity.class);
				startActivity(pwdIntent);
				break;
			case R.id.set_user_han:
				Intent userIntent = new Intent(getActivity(),
						SetUserActivity.class);
				startActivity(userIntent);
				break;
			case R.id.set_feedback_han:
				Intent feedbackIntent = new Intent(getActivity(),
						SetFeedbackActivity.class);
				startActivity(feedbackIntent);
				break;
			}
			// Applies the opening animation after every option button, which gives the pwd, user
			// and feedback screens theirs, since their cases set none.
			getActivity().overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop) ;
			}
		}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;

	}

}
