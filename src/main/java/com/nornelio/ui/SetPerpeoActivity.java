/*
 * Shows a user's profile and lets it be edited. On start the form is locked and PeopleDao is asked
 * to load the user whose id comes from the intent; mHandler then fills the fields, and only a
 * successful load unlocks them. The constellation and birthday are picked in dialogs opened from
 * onClick, which share the dialog and time fields with the confirm, cancel and
 * constellation-button clicks. Saving gathers the fields into a map, checks them through
 * PeopleDao.Check, locks the form and calls Save. mHandler's second case then either finishes the
 * activity or shows a message. Loaded values are copied into GlobalContext.user, and a chosen city
 * is also stored through PreferenceBiz.
 */
package com.nornelio.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.dao.PeopleDao;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.City;
import com.nornelio.entity.Constellation;
import com.nornelio.entity.User;
import com.nornelio.entity.UserData;
import com.nornelio.util.OnclickUtil;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SetPerpeoActivity extends BaseActivity implements
		View.OnClickListener {
	Button edt_user_city;// 城市
	Button save_user_info;// 保存
	Button set_conste;// 星座
	Button set_day;// 设置日期
	EditText edt_user_name;// 名称
	EditText edt_user_introd;// 简介
	RadioButton edt_use_girl;// 女
	RadioButton edt_use_man;// 男
	CheckBox set_age;// 年龄可见
	TextView title_icon_left;// 返回
	/**
	 * For month index 0 to 11, the day of that month from which the next constellation applies;
	 * getConstellation compares the day against this cutoff.
	 */
	private static final int[] dayArr = new int[] { 20, 19, 21, 20, 21, 22, 23,
			23, 23, 24, 23, 22 };
	/**
	 * Holds thirteen entries, the last repeating the first key, so that getConstellation can read
	 * index month for a day past December's cutoff without running off the end.
	 */
	private static final String[] constellationArr = new String[] {
			PrompUtil.promp.get("1.033"), PrompUtil.promp.get("1.034"),
			PrompUtil.promp.get("1.035"), PrompUtil.promp.get("1.036"),
			PrompUtil.promp.get("1.037"), PrompUtil.promp.get("1.038"),
			PrompUtil.promp.get("1.039"), PrompUtil.promp.get("1.040"),
			PrompUtil.promp.get("1.041"), PrompUtil.promp.get("1.042"),
			PrompUtil.promp.get("1.043"), PrompUtil.promp.get("1.044"),
			PrompUtil.promp.get("1.033") };
	/**
	 * Built as yyyy-MM-dd by the date picker listener and copied into set_day only when open_data
	 * is clicked.
	 */
	String time = "";
	/**
	 * Holds whichever dialog, constellation or date, was opened last; the open_data, close_data
	 * and constellation-button clicks cancel this one.
	 */
	Dialog dialog = null;
	String textLoad = "";
	/**
	 * Set from the loaded cityId in mHandler and replaced by the CityShop result. It is handed to
	 * CityShop, and save reads its number; save_user_info is enabled only after a load or save
	 * reply, and the successful load branch sets city.
	 */
	City city = null;
	PreferenceBiz preferen = null;
	Thread thread = null;
	Context mContext = null;
	TextView titleText = null;
	PeopleDao peopleDao = null;

	// ===============
	// 页面开启的时候全部是不可编辑的
	// =========

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView. setFeatureInt then installs the
		// title layout, and titleText has to be found in it before setTitleText is called.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.set_perpeo_activity);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_sethand);
		titleText = (TextView) findViewById(R.id.titletext);
		setTitleText(PrompUtil.promp.get("1.030"));
		mContext = this;

		// A shared PreferenceBiz instance is given the application context rather than the
		// activity, before initViews uses it.
		preferen = PreferenceBiz.getInstance();
		preferen.setContext(getApplicationContext());
		initViews();

	}

	/**
	 * Works only once onCreate has found titleText in the custom title layout.
	 */
	public void setTitleText(String str) {
		titleText.setText(str);
	}

	/**
	 * Switches every input and the save button together, which locks the form while a load or save
	 * waits for its reply.
	 */
	public void setFormEnabled(boolean enabled) {
		edt_user_name.setEnabled(enabled);
		edt_user_introd.setEnabled(enabled);
		edt_use_girl.setEnabled(enabled);
		edt_use_man.setEnabled(enabled);
		set_day.setEnabled(enabled);
		set_conste.setEnabled(enabled);
		set_age.setEnabled(enabled);
		edt_user_city.setEnabled(enabled);
		save_user_info.setEnabled(enabled);
	}

	/**
	 * Finds and wires the views and fills the name from GlobalContext.user. It then locks the form
	 * and sets the loading title before it starts the load, so nothing can be edited until
	 * mHandler unlocks it.
	 */
	public void initViews() {

		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);

		set_conste = (Button) findViewById(R.id.set_conste);
		set_conste.setOnClickListener(this);

		set_day = (Button) findViewById(R.id.set_day);
		set_day.setOnClickListener(this);

		set_age = (CheckBox) findViewById(R.id.set_age);

		save_user_info = (Button) findViewById(R.id.save_user_info);
		save_user_info.setOnClickListener(this);

		edt_user_name = (EditText) findViewById(R.id.edt_user_name);
		edt_user_name.setText(GlobalContext.user.getNickName());

		edt_user_introd = (EditText) findViewById(R.id.edt_user_introd);

		edt_user_city = (Button) findViewById(R.id.edt_user_city);
		edt_user_city.setOnClickListener(this);

		edt_use_girl = (RadioButton) findViewById(R.id.edt_use_girl);

		edt_use_man = (RadioButton) findViewById(R.id.edt_use_man);

		// Touches on the scroll view are passed to onTouchEvent, which can hide the keyboard for
		// the introduction field.
		findViewById(R.id.perpeoscroll).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return onTouchEvent(event);
					}
				});

		setFormEnabled(false);
		setTitleText(PrompUtil.promp.get("1.031"));

		// A caller can pass another user's id; without the extra, the current user's id is used.
		int userid = getIntent().getIntExtra("userid",
				GlobalContext.user.getUserId());
		init(userid);
	}

	private void init(int userid) {
		// This same PeopleDao is later used by the save click for Check and Save.
		peopleDao = new PeopleDao(mContext);
		peopleDao.Show(userid);

	}

	/**
	 * Handles results that arrive as messages on the main thread: what 1 carries a UserData from
	 * the load, and what 2 a BaseBack from the save. Status values are compared with codes from
	 * StatusUtil. The network-related codes open NetErro or NetWeihuErr, using the status as the
	 * request code.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				UserData data = (UserData) msg.obj;
				setTitleText("个人");
				if (data.getStatus() == StatusUtil.status.get("1.01")) {
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, data.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (data.getStatus() == StatusUtil.status.get("1.02")) {
					Intent intent = new Intent(mContext, NetWeihuErr.class);
					startActivityForResult(intent, data.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (data.getStatus() == StatusUtil.status.get("1.03")) {
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, data.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (data.getStatus() == StatusUtil.status.get("1.04")) {
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, data.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (data.getStatus() == StatusUtil.status.get("0.00")) {
					// This is the only place the load reply unlocks the form, so after any failed
					// load the page stays read-only.
					setFormEnabled(true);
					User user = data.getData();

					if (user.getNickName() != null
							&& !user.getNickName().equals("")) {
						edt_user_name.setText(user.getNickName());
						GlobalContext.user.setNickName(user.getNickName());
					}
					if (user.getIntroduction() != null
							&& !"".equals(user.getIntroduction())) {
						String introduction = user.getIntroduction();
						// The introduction is rendered as HTML before it is shown, its line breaks
						// kept, while the raw value is stored in GlobalContext.user.
						CharSequence charSequence = Html.fromHtml((introduction + "").replace("\n", "<br>"));
						edt_user_introd.setText(charSequence);
						GlobalContext.user.setIntroduction(user
								.getIntroduction());
					}
					if (user.getCity() != null) {
						String cityName = user.getCity();
						// Keeps the text after the first space; with no space, indexOf gives -1
						// and the whole string is kept. For example, "A B" becomes "B".
						cityName = cityName.substring(cityName.indexOf(" ") + 1);
						edt_user_city.setText(cityName);
						GlobalContext.user.setCity(cityName);
					}

					if (user.getGender() != null
							|| !"nome".equals(user.getGender())) {
						if ("f".equals(user.getGender())) {
							edt_use_girl.setChecked(true);
							GlobalContext.user.setGender(user.getGender());
						} else if ("m".equals(user.getGender())) {
							edt_use_man.setChecked(true);
							GlobalContext.user.setGender(user.getGender());
						}
					}
					if (user.getBirthday() != null
							|| !"".equals(user.getBirthday())) {
						String birthday = user.getBirthday();// 如 1982-06-07 00:00:00
						// Only a value containing the 00:00:00 time part is shown, for example
						// "1982-06-07 00:00:00" as "1982-06-07". The date 0001-01-01 is skipped,
						// leaving the button text unchanged.
						if ((birthday + "").lastIndexOf("00:00:00") > 0) {
							String time = birthday.replace("00:00:00", "").trim();
							if (!time.trim().equals("0001-01-01")) {
								set_day.setText(time);
								GlobalContext.user.setBirthday(user
										.getBirthday());
							}
						}
					}
					// Constellation.getValue turns the stored key into display text, and the save
					// click turns it back with Constellation.getKey.
					if (user.getConstellation() != null) {
						set_conste
								.setText(Constellation.getValue(user
										.getConstellation()));
						GlobalContext.user.setConstellation(Constellation
								.getValue(user.getConstellation()));
					}

					// Only the city id is kept; this object is what CityShop receives and what
					// save reads the number from.
					city = new City();
					city.setNumber(user.getCityId());
					set_age.setChecked(user.isAgeVisibility());

					GlobalContext.user.setAgeVisibility(user
							.isAgeVisibility());

				} else if (data.getStatus() == StatusUtil.status.get("9.01")) {
					Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			// Unlike the load case, the form is unlocked on every save reply, so the user can edit
			// and save again after an error.
			case 2: {
				BaseBack result = (BaseBack) msg.obj;
				setTitleText("个人");
				setFormEnabled(true);

				if (result.getStatus() == StatusUtil.status.get("1.01")) {
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, result.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (result.getStatus() == StatusUtil.status.get("1.02")) {
					Intent intent = new Intent(mContext, NetWeihuErr.class);
					startActivityForResult(intent, result.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (result.getStatus() == StatusUtil.status.get("1.03")) {
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, result.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (result.getStatus() == StatusUtil.status.get("1.04")) {
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, result.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (result.getStatus() == StatusUtil.status.get("0.00")) {
					Toast.makeText(mContext, PrompUtil.promp.get("1.028"),
							Toast.LENGTH_SHORT).show();

					// On success the activity closes with the same reverse animation as the back
					// button.
					finish();
					// 执行返回------------------
					overridePendingTransition(R.anim.activity_intent_back_stop,
							R.anim.activity_intent_back_start);

				} else if (result.getStatus() == StatusUtil.status.get("2.04")) {
					Toast.makeText(mContext, PrompUtil.promp.get("1.027"),
							Toast.LENGTH_SHORT).show();

				} else if (result.getStatus() == StatusUtil.status.get("2.21")) {
					Toast.makeText(mContext, PrompUtil.promp.get("1.029"),
							Toast.LENGTH_SHORT).show();

				} else if (result.getStatus() == StatusUtil.status.get("2.29")) {
					// For this status the app returns to the home tab through the shared main tab
					// activity, and no message is shown.
					GlobalContext.mainTabActivity.onHome();
				} else if (result.getStatus() == StatusUtil.status.get("9.01")) {
					Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		// Clicks that OnclickUtil reports as too fast are ignored, before any dialog is built.
		if (OnclickUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_icon_left:// 相当于back
			finish();
			// 执行返回------------------
			overridePendingTransition(R.anim.activity_intent_back_stop,
					R.anim.activity_intent_back_start);
			break;
		case R.id.set_conste: {// 星座dialog
			LayoutInflater factory = getLayoutInflater();// 获得LayoutInflater对象
			// All twelve buttons in this dialog share this onClick; their case below copies the
			// clicked button's text into set_conste.
			View constellationLayout = factory.inflate(R.layout.constall_dialog, null);
			constellationLayout.findViewById(R.id.aqu).setOnClickListener(this);
			constellationLayout.findViewById(R.id.pis).setOnClickListener(this);
			constellationLayout.findViewById(R.id.ari).setOnClickListener(this);
			constellationLayout.findViewById(R.id.tau).setOnClickListener(this);
			constellationLayout.findViewById(R.id.gem).setOnClickListener(this);
			constellationLayout.findViewById(R.id.can).setOnClickListener(this);
			constellationLayout.findViewById(R.id.leo).setOnClickListener(this);
			constellationLayout.findViewById(R.id.vir).setOnClickListener(this);
			constellationLayout.findViewById(R.id.lib).setOnClickListener(this);
			constellationLayout.findViewById(R.id.sco).setOnClickListener(this);
			constellationLayout.findViewById(R.id.sag).setOnClickListener(this);
			constellationLayout.findViewById(R.id.cap).setOnClickListener(this);
			dialog = new Dialog(this, R.style.dialog);// 创建Dialog并设置样式主题
			dialog.setContentView(constellationLayout);
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
		}
			break;
		case R.id.set_day: {// 时间dialog
			LayoutInflater factory = getLayoutInflater();// 获得LayoutInflater对象
			View layout = factory.inflate(R.layout.years_dialog, null);
			DatePicker datePicker = (DatePicker) layout
					.findViewById(R.id.datePicker);
			final Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int date = calendar.get(Calendar.DAY_OF_MONTH);
			// A date already shown is parsed at fixed positions, so the text must be yyyy-MM-dd as
			// written by the load or the picker. For example, "1982-06-07" gives year 1982, month
			// 5 (zero-based) and date 7, and time is rebuilt as "1982-06-07".
			if (!set_day.getText().toString().trim().equals("年-月-日")) {
				year = Integer.parseInt(set_day.getText().toString()
						.substring(0, 4));
				month = Integer.parseInt(set_day.getText().toString()
						.substring(5, 7)) - 1;
				date = Integer.parseInt(set_day.getText().toString()
						.substring(8, 10));
				String monthText = (month + 1) + "";
				String dateText = date + "";
				if (month + 1 < 10) {
					monthText = "0" + monthText;
				}
				if (date < 10) {
					dateText = "0" + date;
				}
				time = year + "-" + monthText + "-" + dateText;
			} else {// 创建一个初始化时间
				year = 1970;
				month = 0;
				date = 1;
				time = "1970-01-01";
				set_conste.setText(getConstellation(1, 1));
			}

			// Inside the listener, this refers to the listener itself, so re-initialising the
			// picker in a clamp keeps the same listener.
			datePicker.init(year, month, date, new DatePicker.OnDateChangedListener() {

				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					String m = (monthOfYear + 1) + "";
					String d = dayOfMonth + "";
					if ((monthOfYear + 1) < 10) {
						m = "0" + (monthOfYear + 1);
					}
					if (dayOfMonth < 10) {
						d = "0" + dayOfMonth;
					}
					time = year + "-" + m + "-" + d;
					// Years outside 1970 to 2000 are moved to the opposite end of that range, in the
					// picker and in time.
					if (year > 2000) {
						datePicker.init(1970, monthOfYear, dayOfMonth, this);
						time = 1970 + "-" + m + "-" + d;
					}
					if (year < 1970) {
						datePicker.init(2000, monthOfYear, dayOfMonth, this);
						time = 2000 + "-" + m + "-" + d;
					}
					// Every date change also overwrites set_conste, and cancelling the dialog does
					// not undo that.
					set_conste.setText(getConstellation(monthOfYear + 1,
							dayOfMonth));

				}
			});
			layout.findViewById(R.id.open_data).setOnClickListener(this);
			layout.findViewById(R.id.close_data).setOnClickListener(this);

			dialog = new Dialog(this, R.style.dialog);// 创建Dialog并设置样式主题
			dialog.setContentView(layout);
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
		}
			break;
		// Only confirm copies time into set_day; close_data leaves the earlier date in place.
		case R.id.open_data:
			dialog.cancel();
			set_day.setText(time);
			break;
		case R.id.close_data:
			dialog.cancel();
			break;
		case R.id.aqu:
		case R.id.pis:
		case R.id.ari:
		case R.id.tau:
		case R.id.gem:
		case R.id.can:
		case R.id.leo:
		case R.id.vir:
		case R.id.lib:
		case R.id.sco:
		case R.id.sag:
		case R.id.cap: {
			// The clicked button's own text becomes the shown constellation, which save maps back
			// to a key.
			Button button = (Button) v;
			set_conste.setText(button.getText());
			dialog.cancel();
		}
			break;
		case R.id.edt_user_city:
			// Request code 4 is matched in onActivityResult to take back the chosen City.
			Intent intent = new Intent(getApplicationContext(), CityShop.class);

			Bundle cityBundle = new Bundle();
			cityBundle.putSerializable("city", city);
			intent.putExtras(cityBundle);
			startActivityForResult(intent, 4);

			// 开启动画效果的开始
			overridePendingTransition(R.anim.activity_intent_start,
					R.anim.activity_intent_stop);
			break;
		case R.id.save_user_info: {
			// sex stays empty when neither radio button is checked.
			Map<String, String> params = new HashMap<String, String>();
			String sex = "";
			if (edt_use_girl.isChecked()) {
				sex = "f";
			} else if (edt_use_man.isChecked()) {
				sex = "m";
			}

			String introduction = edt_user_introd.getText().toString();
			String name = edt_user_name.getText().toString().trim();
			String day = set_day.getText().toString().trim();
			// The placeholder texts of the date and constellation buttons are sent as empty
			// strings.
			if ("年-月-日".equals(day)) {
				day = "";
			}
			String constellation = set_conste.getText().toString().trim();
			if ("星座".equals(constellation) || constellation == null) {
				constellation = "";
			} else {
				constellation = Constellation.getKey(set_conste.getText().toString());
			}

			params.put("nickName", name);
			params.put("introduction", introduction);
			params.put("Gender", sex);
			params.put("birthday", day);
			params.put("constellation", constellation);
			params.put("ageVisibility", set_age.isChecked() + "");
			// cityid is always sent, while preferences and GlobalContext.user are updated only
			// when the number is nonzero.
			params.put("cityid", city.getNumber() + "");
			if (city.getNumber() != 0) {
				preferen.saveCityid(city.getNumber());
				preferen.saveCity(edt_user_city.getText()
						.toString());
				GlobalContext.user.setCityId(city.getNumber());
				GlobalContext.user.setCity(edt_user_city.getText()
						.toString());

			}
			// 检查不通过时（Check 已提示）表单保持可编辑
			if (!peopleDao.Check(name, introduction)) {
				break;
			}
			// The form stays locked, and the title shows the saving prompt, until the what 2 reply
			// reaches mHandler.
			setFormEnabled(false);
			setTitleText(PrompUtil.promp.get("1.032"));
			peopleDao.Save(params);
		}
			break;
		}
	}

	/**
	 * month is 1 to 12. A day before that month's cutoff gives index month-1, otherwise index
	 * month. For example, March 20: dayArr[2] is 21, so constellationArr[2]; December 25: 25 is
	 * not below 22, so constellationArr[12], which repeats the first entry's key.
	 */
	public static String getConstellation(int month, int day) {
		return day < dayArr[month - 1] ? constellationArr[month - 1]
				: constellationArr[month];
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without an Intent are ignored, so backing out of CityShop keeps the current
		// city.
		if (data != null) {
			if (requestCode == 1) {
				String constall = data.getStringExtra("constall");
				set_conste.setText(constall);
			}
			if (requestCode == 4) {
				city = (City) data.getSerializableExtra("city");
				edt_user_city.setText(city.getName());
			}

		}
	}

	/**
	 * Back is handled here so it closes with the same reverse animation as the title back button
	 * and is reported as consumed; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// 执行退回------------------
			overridePendingTransition(R.anim.activity_intent_back_stop,
					R.anim.activity_intent_back_start);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The keyboard is hidden only while the window's soft input state is unspecified; the
		// event then goes on to the default handling either way.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edt_user_introd.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
