/*
 * Shows one food share. onCreate reads the food, user and shop ids from the intent and asks
 * FoodDao for the food, the user and, when shopid is non-zero, the shop. mHandler fills the screen
 * as results arrive under the HANDEL codes. The food result builds one photo frame and caption row
 * per photo and records grouFood and food, which most click handlers need before they act. onClick
 * routes every tap, including like, unlike and comment requests whose outcomes the HANDEL4,
 * HANDEL5 and HANDEL6 cases settle. onActivityResult folds like and comment changes made in the
 * fans and review lists back into grouFood and the counters.
 */
package com.nornelio.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.dao.FoodDao;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.Constellation;
import com.nornelio.entity.Food;
import com.nornelio.entity.FoodData;
import com.nornelio.entity.Photo;
import com.nornelio.entity.Shop;
import com.nornelio.entity.ShopData;
import com.nornelio.entity.User;
import com.nornelio.entity.UserData;
import com.nornelio.internet.FileGetMaxImage;
import com.nornelio.internet.GetImage;
import com.nornelio.internet.GetMaxImage;
import com.nornelio.util.ImageWidth;
import com.nornelio.util.NetworkHelp;
import com.nornelio.util.OnclickUtil;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;
import com.nornelio.util.StreamToos;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的分享界面
 */
public class CuisineSeeActivity extends BaseActivity implements OnClickListener {
	/**
	 * Message codes switched on in mHandler. 1 carries a ShopData, 2 a FoodData, 3 a UserData, and
	 * 4, 5 and 6 a BaseBack for the like, unlike and comment cases; each case casts msg.obj to
	 * that type.
	 */
	public static final int HANDEL1 = 1;
	public static final int HANDEL2 = 2;
	public static final int HANDEL3 = 3;
	public static final int HANDEL4 = 4;
	public static final int HANDEL5 = 5;
	public static final int HANDEL6 = 6;
	static int i;
	/**
	 * Static, so it is shared by every instance. onCreate clears it, and a successful food result
	 * appends each photo's URL with "s_" replaced by ImageWidth.IMG_670_1000.
	 */
	public static List<String> photoList = new ArrayList<String>();
	/**
	 * Share image: the first photo URL with "s_" replaced by "100_100_". It is set on a successful
	 * food result and sent with footlink to ShareActivity from both share paths; both stay at
	 * their last value until then.
	 */
	public static String img = "";
	public static String footlink = "";
	static List<String> urls = new ArrayList<String>();
	/**
	 * Screen size in pixels, taken in onCreate; being static, it holds the values from the most
	 * recently created instance.
	 */
	public static int nowWidth = 0;
	public static int nowHeigth = 0;
	TextView title_icon_left, title_icon_right;
	private LinearLayout cuisinelist = null;
	View sellerinfo = null;
	ImageView cuisine_btn_comment = null;
	View cuisine_note_gone = null;
	TextView cuisine_note = null;
	ImageView cuisione_like_btn = null;
	View cuision_btn_friend = null;
	View cuisine_review_list = null;
	View cuisine_like_list = null;
	/**
	 * Food from the last successful food result. onActivityResult, the like and comment counters
	 * and the list handlers dereference it, so they depend on that result having arrived.
	 */
	Food grouFood = null;
	Shop grouShop = null;
	User grouUser = null;
	TextView shopname = null;
	TextView food_content = null;
	TextView text_suisine_name, text_suisine_info;
	ImageView grouavater = null;
	ImageView food_feel = null;
	TextView food_price = null;
	TextView food_time = null;
	TextView textView4 = null;
	// 餐厅信息文字
	TextView food_canting_txt = null;
	TextView textView3 = null;
	TextView note_txt = null;
	EditText comment_edt = null;
	Dialog dialog = null;
	View feel_price_line = null;
	View feel_price = null;
	LinearLayout cuisine_see_linear = null;
	boolean isclose = false;
	/**
	 * Same object as grouFood once loaded. Click handlers check this field for null as their "food
	 * is loaded" gate, and the "2.22" food status resets it to null before finishing.
	 */
	Food food = null;
	Context mContext = null;
	Thread thread = null;
	String tags = "";
	PreferenceBiz preferenceBiz = null;
	/**
	 * Ids from the launching intent, 0 when the extra is absent. userid is passed to foodDao.Food
	 * and foodDao.User, and initialize compares it with GlobalContext.user.
	 */
	int foodid = 0;
	int userid = 0;
	int shopid = 0;
	FoodDao foodDao = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, or
		// the custom title layout is not installed.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cuisine_see_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_sethand);

		mContext = this;
		// photoList is static; clearing it here keeps URLs from an earlier share from sitting
		// ahead of this food's photos.
		photoList.clear();
		// 初始化SharedPreferencesBiz
		preferenceBiz = PreferenceBiz.getInstance();
		preferenceBiz.setContext(this.getApplicationContext());

		// 初始化ShareSDK
		ShareSDK.initSDK(this);

		// 获取屏幕宽度和高度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		nowWidth = dm.widthPixels;
		nowHeigth = dm.heightPixels;
		// 获取intent 值
		foodid = getIntent().getIntExtra("foodid", 0);
		userid = getIntent().getIntExtra("userid", 0);
		shopid = getIntent().getIntExtra("shopid", 0);
		int type = getIntent().getIntExtra("type", 0);
		// Type 1 opens the review list at once with request code 2, so a changed comment count
		// comes back through onActivityResult. Type 2 opens the fans list with plain
		// startActivity, so no like change returns from it. Both start before the views are set
		// up, and this activity keeps building underneath.
		if (type != 0) {
			if (type == 1) {
				Intent intent = new Intent(getApplicationContext(),
						ReviewListActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("foodid", foodid);
				startActivityForResult(intent, 2);
			} else if (type == 2) {
				Intent intent = new Intent(getApplicationContext(),
						FansHandActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("foodid", foodid);
				startActivity(intent);
			}
		}
		// initialize has to run before the shopid check below, which hides sellerinfo and
		// food_canting_txt, both looked up there.
		this.initialize();
		GlobalContext.mainTabActivity.init();

		foodDao = new FoodDao(mContext);
		// Food and User are requested on every launch and Shop only for a non-zero shopid.
		// Otherwise the restaurant row and its label are hidden, because no shop request is made
		// to fill them.
		foodDao.Food(userid, foodid);
		foodDao.User(userid);
		if (shopid == 0) {
			sellerinfo.setVisibility(View.GONE);
			food_canting_txt.setVisibility(View.GONE);
		} else {

			foodDao.Shop(shopid);

		}

	}

	/**
	 * 初始化View
	 */
	@SuppressLint("NewApi")
	public void initialize() {
		TextView textView = (TextView) this.findViewById(R.id.titletext);
		textView.setText(this.getResources().getString(R.string.mei_chare));
		title_icon_left = (TextView) this.findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_right = (TextView) this.findViewById(R.id.title_icon_right);

		// On one's own share the right title icon is the "more" button, tagged "true", which opens
		// the edit/share dialog. On anyone else's it is the share icon, tagged "false", which
		// shares directly; onClick reads this tag back.
		if (userid == GlobalContext.user.getUserId()) {
			title_icon_right.setBackgroundResource(R.drawable.more_btn_seletor);
			title_icon_right.setTag("true");
		} else {
			title_icon_right.setBackgroundResource(R.drawable.share_min_icon);
			title_icon_right.setTag("false");
		}
		title_icon_left.setOnClickListener(this);
		title_icon_right.setOnClickListener(this);
		cuisinelist = (LinearLayout) this.findViewById(R.id.share_read_list);
		cuisinelist.setOrientation(LinearLayout.VERTICAL);
		LayoutParams readParam = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		cuisinelist.setLayoutParams(readParam);
		sellerinfo = this.findViewById(R.id.sellerinfo);
		sellerinfo.setOnClickListener(this);
		cuisine_btn_comment = (ImageView) this
				.findViewById(R.id.cuisine_btn_comment);
		cuisine_btn_comment.setOnClickListener(this);
		cuisine_note_gone = this.findViewById(R.id.cuisine_note_gone);
		cuisine_note_gone.setOnClickListener(this);
		cuisine_note = (TextView) this.findViewById(R.id.cuisine_note);
		cuisione_like_btn = (ImageView) this
				.findViewById(R.id.cuisione_like_btn);
		// The like button starts at "false". onClick treats "false" as "send Like" and "true" as
		// "send UnLike", and the food result and the HANDEL4/HANDEL5 cases set it afterwards.
		cuisione_like_btn.setTag("false");
		cuisione_like_btn.setOnClickListener(this);

		// No click listener is attached here. The HANDEL3 success branch attaches one, so tapping
		// the profile area does nothing until the user has loaded.
		cuision_btn_friend = this.findViewById(R.id.cuision_btn_friend);

		cuisine_review_list = this.findViewById(R.id.cuisine_review_list);
		cuisine_review_list.setOnClickListener(this);

		cuisine_like_list = this.findViewById(R.id.cuisine_like_list);
		cuisine_like_list.setOnClickListener(this);

		shopname = (TextView) this.findViewById(R.id.shopname);
		text_suisine_name = (TextView) this
				.findViewById(R.id.text_suisine_name);
		text_suisine_info = (TextView) this
				.findViewById(R.id.text_suisine_info);
		// 加粗用户名
		TextPaint namePaint = text_suisine_name.getPaint();
		namePaint.setFakeBoldText(true);
		// 加粗基本信息
		TextPaint infoPaint = text_suisine_info.getPaint();
		infoPaint.setFakeBoldText(true);
		grouavater = (ImageView) this.findViewById(R.id.grouavater);
		food_content = (TextView) this.findViewById(R.id.food_content);
		food_feel = (ImageView) this.findViewById(R.id.food_feel);

		food_price = (TextView) this.findViewById(R.id.food_price);
		feel_price_line = this.findViewById(R.id.feel_price_line);
		feel_price = this.findViewById(R.id.feel_price);

		food_time = (TextView) this.findViewById(R.id.food_time);

		textView3 = (TextView) this.findViewById(R.id.textView3);
		textView4 = (TextView) this.findViewById(R.id.textView4);

		food_canting_txt = (TextView) this.findViewById(R.id.food_canting_txt);
		note_txt = (TextView) this.findViewById(R.id.note_txt);
		cuisine_see_linear = (LinearLayout) this
				.findViewById(R.id.cuisine_see_linear);
	}

	/**
	 * 判断手机的返回键是否被按下
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the back animation; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 关闭
			this.finish();
			overridePendingTransition(R.anim.activity_intent_back_stop,
					R.anim.activity_intent_back_start);
		}
		// Returning true for Back consumes the key after finish, so the default Back handling does
		// not also run. Any other key goes to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 当activity结束时
	 */
	@Override
	protected void onDestroy() {
		isclose = true;
		super.onDestroy();
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 comes from the fans list. islike defaults to the current state, so a missing
		// extra changes nothing, and the count moves only when the state flips. For example, not
		// liked with 3 likes and islike true returned gives the lit icon, tag "true", "4人" and
		// isInLike true.
		if (requestCode == 1) {
			if (resultCode == this.RESULT_OK) {
				boolean islike = data.getBooleanExtra("islike",
						grouFood.isInLike());

				if (islike) {
					if (!grouFood.isInLike()) {
						cuisione_like_btn
								.setImageResource(R.drawable.like_btn_bang);
						cuisione_like_btn.setTag("true");
						grouFood.setLikeCount(grouFood.getLikeCount() + 1);
						textView3.setText(grouFood.getLikeCount() + "人");
						grouFood.setInLike(true);
					}
				} else {
					if (grouFood.isInLike()) {
						cuisione_like_btn.setImageResource(R.drawable.like_btn);
						cuisione_like_btn.setTag("false");
						grouFood.setLikeCount(grouFood.getLikeCount() - 1);
						textView3.setText(grouFood.getLikeCount() + "人");
						grouFood.setInLike(false);
					}
				}
			}
		} else if (requestCode == 2) {
			if (resultCode == this.RESULT_OK) {
				// Request 2 comes from the review list, whether opened from onCreate type 1 or the
				// review row. Its commentnum replaces the stored count and the "条" label.
				int commentnum = data.getIntExtra("commentnum", 0);
				if (commentnum >= 0) {
					grouFood.setCommentCount(commentnum);
					textView4.setText(commentnum + "条");
				}
			}
		}

	}

	/**
	 * 按钮点击处理
	 */
	@Override
	public void onClick(View v) {
		// A tap that OnclickUtil reports as a fast double click is dropped entirely, whichever
		// view sent it.
		if (!OnclickUtil.isFastDoubleClick()) {

			if (v.getId() == R.id.sellerinfo) {
				// 处理网络是否可用
				if (NetworkHelp.isNetworkAvailable(this)) {
					// The shop name is written only by a successful shop result, so while it is
					// empty the restaurant page is not opened and grouShop is not serialised.
					if (!shopname.getText().toString().equals("")) {
						Intent intent = new Intent(getApplicationContext(),
								RestaurantInfoActivity.class);
						Bundle extras = new Bundle();
						extras.putSerializable("shop", grouShop);
						intent.putExtras(extras);
						this.startActivity(intent);
						overridePendingTransition(
								R.anim.activity_intent_start,
								R.anim.activity_intent_stop);
					}
				} else {
					// 进入网络错误提醒界面
					Intent intent = new Intent(this, NetworkErr.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				}

			}

			// 编辑按钮点击后事件
			if (v.getId() == R.id.addmore) {
				// Edit closes the more dialog and attaches grouShop to grouFood so the editor gets
				// both. It opens ChareActivity with inttype 2 and then finishes this screen.
				dialog.cancel();
				Intent intent = new Intent(getApplicationContext(),
						ChareActivity.class);
				Bundle extras = new Bundle();
				grouFood.setShop(grouShop);
				extras.putSerializable("food", grouFood);

				intent.putExtras(extras);
				intent.putExtra("inttype", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_intent_start,
						R.anim.activity_intent_stop);
				this.finish();
			}
			// 分享按钮点击后事件
			if (v.getId() == R.id.delmore) {

				// Sharing from the more dialog sends the same bundle as the direct share path. The
				// food content is run through Html.fromHtml and toString, so markup is flattened
				// to plain text.
				dialog.cancel();
				Bundle data = new Bundle();
				data.putString("footlink", footlink);
				data.putString("img", img);
				data.putString("context",
						Html.fromHtml(this.food.getContent()).toString());
				Intent intent = new Intent(this, ShareActivity.class);
				intent.putExtras(data);
				startActivity(intent);
			}
			// 发表点评点击事件
			if (v.getId() == R.id.cuisine_btn_comment) {
				// Commenting needs the food loaded and a logged-in user, meaning a non-zero user
				// id and a non-empty token. Anyone not logged in is sent to SetLoginActivity.
				if (food != null) {
					// 判断用是否有登录无登录
					if (GlobalContext.user.getUserId() != 0
							&& !GlobalContext.user.getToKen().equals("")) {
						View layout = getLayoutInflater().inflate(
								R.layout.comment_activity, null);
						comment_edt = (EditText) layout
								.findViewById(R.id.comment_edt);
						comment_edt.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {

							}

							// Each edit saves the draft to preferences unless
							// OnclickUtil.isFastDoubleClick(500) throttles it. The setText call
							// below restores the last saved draft, which itself passes through
							// this watcher.
							@Override
							public void afterTextChanged(Editable s) {
								if (!OnclickUtil.isFastDoubleClick(500)) {
									preferenceBiz.SaveContext(s.toString());
								}
							}
						});
						comment_edt.setText(preferenceBiz.getSaveContext());

						(layout.findViewById(R.id.comment_btn_ok))
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {

										// 评论框内容不为空时提交评论
										if (!comment_edt.getText().toString()
												.equals("")) {
											thread = null;
											foodDao.Comment(comment_edt
													.getText().toString(),
													foodid, userid);

											preferenceBiz.SaveContext("");
											dialog.cancel();
										} else {
											Toast.makeText(
													getApplicationContext(),
													"说两句吧~", Toast.LENGTH_SHORT)
													.show();
										}
									}
								});
						// Each comment tap builds a new Dialog into the shared field. That field
						// is also what the edit and share buttons cancel and what the more menu
						// reuses.
						dialog = new Dialog(this, R.style.dialog);
						dialog.setContentView(layout);
						dialog.show();
						dialog.setCanceledOnTouchOutside(true);
					} else {
						Intent intent = new Intent(getApplicationContext(),
								SetLoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_intent_start,
								R.anim.activity_intent_stop);
					}

				}
			}

			// 标签隐藏点击事件
			if (v.getId() == R.id.cuisine_note_gone) {

				// The tags block toggles between GONE and VISIBLE, and the label always names the
				// next action; other visibilities are left unchanged.
				if (cuisine_note.getVisibility() == View.GONE) {
					cuisine_note.setVisibility(View.VISIBLE);
					note_txt.setText("隐藏标签");
				} else if (cuisine_note.getVisibility() == View.VISIBLE) {
					cuisine_note.setVisibility(View.GONE);
					note_txt.setText("显示标签");
				}
			}
			// 喜欢按钮点击事件
			if (v.getId() == R.id.cuisione_like_btn) {
				// The like path checks in order: food loaded, logged in, not the viewer's own
				// share, network available. Each failed check gets its own outcome: nothing, the
				// login screen, a toast, or NetworkErr.
				if (food != null) {
					// 判断用是否有登录无登录
					if (GlobalContext.user.getUserId() != 0
							&& !GlobalContext.user.getToKen().equals("")) {
						// 判断是否是自己的分享
						if (GlobalContext.user.getUserId() != grouFood
								.getUserId()) {
							// 判断网络
							if (NetworkHelp.isNetworkAvailable(this)) {
								// 判断是否已经Like
								if (cuisione_like_btn.getTag() == "false") {
									// 喜欢的方法
									// 修改TAG为执行状态
									cuisione_like_btn.setTag("action");
									// 设置按钮为很喜欢
									cuisione_like_btn
											.setImageResource(R.drawable.like_btn_bang);
									cuisione_like_btn.setTag("none");
									foodDao.Like(userid, foodid);
								} else if (cuisione_like_btn.getTag() == "true") {
									// 修改TAG为执行状态
									cuisione_like_btn.setTag("action");
									// 设置按钮为喜欢
									cuisione_like_btn
											.setImageResource(R.drawable.like_btn);
									cuisione_like_btn.setTag("none");
									// 取消喜欢
									foodDao.UnLike(userid, foodid);

								}
							} else {
								// 进入网络错误提醒界面
								Intent intent = new Intent(this,
										NetworkErr.class);
								startActivity(intent);
								overridePendingTransition(
										R.anim.activity_intent_start,
										R.anim.activity_intent_stop);
							}
						} else {
							Toast.makeText(getApplicationContext(), "这是您自己的分享哦~",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Intent intent = new Intent(getApplicationContext(),
								SetLoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_intent_start,
								R.anim.activity_intent_stop);
					}
				}
			}

			// 用户点击事件
			if (v.getId() == R.id.cuision_btn_friend) {
				// 处理网络是否可用
				if (NetworkHelp.isNetworkAvailable(this)) {
					// Opens the profile of userid, which is the id from the launching intent, not
					// the logged-in user.
					Intent intent = new Intent(getApplicationContext(),
							FriendActivity.class);
					intent.putExtra("userid", userid);
					this.startActivity(intent);

					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else {
					// 进入网络错误提醒界面
					Intent intent = new Intent(this, NetworkErr.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				}
			}

			// 跳转点评人列表点击事件
			if (v.getId() == R.id.cuisine_review_list && food != null) {
				// 处理网络是否可用
				if (NetworkHelp.isNetworkAvailable(this)) {
					if (grouFood.getCommentCount() > 0) {
						Intent intent = new Intent(getApplicationContext(),
								ReviewListActivity.class);
						intent.putExtra("userid", grouFood.getUserId());
						intent.putExtra("foodid", grouFood.getId());
						startActivityForResult(intent, 2);
						overridePendingTransition(
								R.anim.activity_intent_start,
								R.anim.activity_intent_stop);
					}
				} else {
					// 进入网络错误提醒界面
					Intent intent = new Intent(this, NetworkErr.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				}
			}
			// 跳转喜欢我分享的人列表点击事件
			if (v.getId() == R.id.cuisine_like_list) {
				// The fans list opens only once the food has arrived and someone has liked, with
				// request code 1 so a like change made there returns.
				if (grouFood != null && grouFood.getLikeCount() > 0) {
					// 处理网络是否可用
					if (NetworkHelp.isNetworkAvailable(this)) {
						if (food != null) {
							Intent intent = new Intent(getApplicationContext(),
									FansHandActivity.class);
							intent.putExtra("userid", grouFood.getUserId());
							intent.putExtra("foodid", grouFood.getId());
							intent.putExtra("islike", grouFood.isInLike());

							startActivityForResult(intent, 1);
							overridePendingTransition(
									R.anim.activity_intent_start,
									R.anim.activity_intent_stop);
						}
					} else {
						// 进入网络错误提醒界面
						Intent intent = new Intent(this, NetworkErr.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_intent_start,
								R.anim.activity_intent_stop);
					}
				}
			}

			// 返回按钮点击事件
			if (v.getId() == R.id.title_icon_left) {
				// 关闭
				this.finish();
				overridePendingTransition(R.anim.activity_intent_back_stop,
						R.anim.activity_intent_back_start);
			}

			// 分享或打开更多菜单
			if (v.getId() == R.id.title_icon_right) {
				if (food != null) {

					// "false" was set in initialize for another user's share and means share at
					// once; any other tag opens the edit/share menu.
					if (title_icon_right.getTag().toString().equals("false")) {
						Bundle data = new Bundle();
						data.putString("footlink", footlink);
						data.putString("img", img);
						data.putString("context",
								Html.fromHtml(this.food.getContent())
										.toString());
						Intent intent = new Intent(this, ShareActivity.class);
						intent.putExtras(data);
						startActivity(intent);
					} else {
						View layout = getLayoutInflater().inflate(
								R.layout.more_activity_dialog, null);
						Button addmore = (Button) layout
								.findViewById(R.id.addmore);
						addmore.setText("编辑");
						addmore.setOnClickListener(this);
						Button delmore = (Button) layout
								.findViewById(R.id.delmore);
						delmore.setText("分享");
						delmore.setOnClickListener(this);
						// The dialog is reused if one already exists, including one left from the
						// comment box, and gets fresh content each time. Both buttons route back
						// into this onClick.
						if (dialog == null) {
							dialog = new Dialog(this, R.style.dialog);
						}
						dialog.setContentView(layout);
						dialog.show();
						dialog.setCanceledOnTouchOutside(true);

					}
				}
			}
		}

	}

	/**
	 * 当手机横竖屏切换时重新加载布局
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Both orientations load the same layout.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			setContentView(R.layout.cuisine_see_activity);
		} else {
			setContentView(R.layout.cuisine_see_activity);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 处理网络请求结果的Handler
	 */
	public Handler mHandler = new Handler() {
		// Every case walks the same ladder. Statuses under keys "1.01" to "1.04" open NetErro or
		// NetWeihuErr with the status value as request code, and onActivityResult acts only on
		// codes 1 and 2. "0.00" applies the data, and "9.01" and any unmatched status show a
		// prompt toast.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDEL1:
				// A successful shop result stores grouShop and shows its name, which unlocks the
				// restaurant row tap. "2.27" hides that row and its label instead.
				ShopData result = (ShopData) msg.obj;
				if (result.getStatus() == StatusUtil.status.get("1.01")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, result.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (result.getStatus() == StatusUtil.status.get("1.02")) {
					// 进入网络维护提醒界面
					Intent intent = new Intent(mContext, NetWeihuErr.class);
					startActivityForResult(intent, result.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (result.getStatus() == StatusUtil.status.get("1.03")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, result.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (result.getStatus() == StatusUtil.status.get("1.04")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, result.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (result.getStatus() == StatusUtil.status.get("0.00")) {
					// 获取到Shop
					grouShop = result.getData();
					shopname.setText(grouShop.getShopName());
				} else if (result.getStatus() == StatusUtil.status.get("2.27")) {
					sellerinfo.setVisibility(View.GONE);
					food_canting_txt.setVisibility(View.GONE);
				} else if (result.getStatus() == StatusUtil.status.get("9.01")) {
					// 服务器出错
					Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
							Toast.LENGTH_SHORT).show();
				} else {
					// 出现未知BUG
					Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case HANDEL2:
				// A successful food result fills grouFood and food, then builds the photo list,
				// text, mood, price, tags, time, counters and like state.
				FoodData data = (FoodData) msg.obj;
				if (data.getStatus() == StatusUtil.status.get("1.01")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, data.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (data.getStatus() == StatusUtil.status.get("1.02")) {
					// 进入网络维护提醒界面
					Intent intent = new Intent(mContext, NetWeihuErr.class);
					startActivityForResult(intent, data.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (data.getStatus() == StatusUtil.status.get("1.03")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, data.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (data.getStatus() == StatusUtil.status.get("1.04")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, data.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (data.getStatus() == StatusUtil.status.get("0.00")) {
					// 获取到Food
					grouFood = data.getData();

					food = grouFood;

					// 设置图片信息
					if (food.getPhotos().size() > 0) {
						List<ImageView> imageViews = new ArrayList<ImageView>();
						if (food.getPhotos().size() > 0) {
							img = food.getPhotos().get(0).getPhoto();
							// The share thumbnail and footlink come from the first photo and the
							// food's user and food ids. photoList then gets every photo at the
							// large size.
							img = img.replace("s_", "100_100_");
							footlink = "http://share.example/u" + food.getUserId()
									+ "/food/detail/" + food.getId();
							for (int i = 0; i < food.getPhotos().size(); i++) {
								photoList.add(food
										.getPhotos()
										.get(i)
										.getPhoto()
										.replace("s_",
												ImageWidth.IMG_670_1000));
							}
						}
						List<String> filepaths = new ArrayList<String>();

						// Each photo gets a framed ImageView showing a placeholder bitmap,
						// followed by a row with a mood icon and a caption, all appended to
						// cuisinelist in photo order.
						for (Photo photo : grouFood.getPhotos()) {
							LinearLayout photoFrame = new LinearLayout(
									getApplicationContext());
							LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							frameParams.setMargins(25, 10, 25, 10);
							photoFrame.setLayoutParams(frameParams);
							photoFrame.setBackgroundResource(R.drawable.gourmet_margin_repe);
							// 图片
							ImageView photoImage = new ImageView(
									getApplicationContext());
							photoImage
									.setImageBitmap(StreamToos.readBitMap(mContext,R.drawable.default_aas));
							photoImage
									.setLayoutParams(new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT));
							photoImage.setAdjustViewBounds(true);
							String img = photo.getPhoto();
							// The tag keeps the URL before resizing, so PictureViewActivity
							// receives the photo's own URL while the list shows the IMG_420_630
							// variant.
							photoImage.setTag(img);

							// 获取指定尺寸的图片
							img = img.replace(ImageWidth.IMG_S,
									ImageWidth.IMG_420_630);
							// The cache file is named by the lowercased last path segment, e.g.
							// ".../Ab_C.JPG" maps to "/data/data/com.nornelio/yami/ab_c.jpg".
							String cachePath = "/data/data/com.nornelio/yami/"
									+ img.substring(img.lastIndexOf("/") + 1,
											img.length()).toLowerCase();
							// 判断缓存文件中是否存在
							if (new File(cachePath).exists()) {
								imageViews.add(photoImage);
								filepaths.add(cachePath);
							} else {
								GetMaxImage getImage = new GetMaxImage(
										photoImage, img, CuisineSeeActivity.this);
								new Thread(getImage).start();

							}

							// 点击图片放大
							photoImage
									.setOnClickListener(new android.view.View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// 判断网络是否可用
											if (NetworkHelp
													.isNetworkAvailable(CuisineSeeActivity.this)) {
												if (!OnclickUtil
														.isFastDoubleClick()) {
													// 进行页面跳转
													Intent intent = new Intent(
															getApplicationContext(),
															PictureViewActivity.class);
													intent.putExtra("imgpath",
															v.getTag()
																	.toString());
													startActivity(intent);
													// Runs only when the network is available and the
													// tap is not a fast double click.
													System.gc();
												}
											} else {
												Intent intent = new Intent(
														CuisineSeeActivity.this,
														NetworkErr.class);
												startActivity(intent);
												overridePendingTransition(
														R.anim.activity_intent_start,
														R.anim.activity_intent_stop);
											}

										}
									});

							// 添加到Layout
							photoFrame.addView(photoImage);
							cuisinelist.addView(photoFrame);

							// 心情
							LinearLayout layout = new LinearLayout(
									getApplicationContext());
							layout.setOrientation(LinearLayout.HORIZONTAL);
							layout.setPadding(25, 10, 25, 5);
							// 心情
							ImageView feelingIcon = new ImageView(
									getApplicationContext());
							feelingIcon.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
							// Photo mood 1, 2 and 3 map to the happy, general and sad mini icons;
							// any other value hides the icon and leaves the caption.
							switch (photo.getFeeling()) {
							case 1:
								feelingIcon.setImageResource(R.drawable.happy_mini);
								break;
							case 2:
								feelingIcon.setImageResource(R.drawable.ganeral_mini);
								break;
							case 3:
								feelingIcon.setImageResource(R.drawable.sad_mini);
								break;
							default:
								feelingIcon.setVisibility(View.GONE);
								break;
							}
							layout.addView(feelingIcon);
							// 描述
							TextView caption = new TextView(
									getApplicationContext());
							caption.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
							// 判断描述内容是否为空并且价格也为0
							String descrip = photo.getDescription();

							// The caption is hidden only when the description is empty and the
							// price is 0. Otherwise the price is appended. For example, "Noodles"
							// with price 25 shows "Noodles  ￥25", rendered as HTML.
							if (descrip.equals("") && photo.getPrice() == 0) {
								caption.setVisibility(View.GONE);
							}
							if (photo.getPrice() != 0) {
								descrip += "  ￥" + photo.getPrice();
							}
							Spanned descriphtml = Html.fromHtml(descrip);
							caption.setText(descriphtml);
							caption.setTextSize(19);
							caption.setTextColor(getResources().getColor(
									R.color.gray9));
							caption.setPadding(10, 3, 10, 0);
							layout.addView(caption);
							cuisinelist.addView(layout);
						}
						// FileGetMaxImage is created only when at least one photo was found in the
						// cache; imageViews and filepaths stay index-aligned.
						if (filepaths.size() != 0) {
							new FileGetMaxImage(imageViews, filepaths,
									CuisineSeeActivity.this);
						}
					}

					// 转换返回内容中的html
					Spanned contentText = Html.fromHtml(grouFood.getContent());
					// Content that trims to empty hides the text view, though the parsed text is
					// still set on it.
					if (grouFood.getContent().toString().trim().equals("")
							|| grouFood.getContent().toString() == null) {
						food_content.setVisibility(View.GONE);
					}

					food_content.setText(contentText);
					// 心情 显示
					switch (grouFood.getFeeling()) {
					case 1:
						food_feel.setImageDrawable(getResources().getDrawable(
								R.drawable.happy_up));
						break;
					case 2:
						food_feel.setImageDrawable(getResources().getDrawable(
								R.drawable.ganeral_up));
						break;
					case 3:
						food_feel.setImageDrawable(getResources().getDrawable(
								R.drawable.sad_up));
						break;
					default:
						food_feel.setVisibility(View.GONE);
						break;
					}
					// 价格
					if (grouFood.getPrice() != 0) {
						// A non-zero price is shown as the per-person spend; zero hides the price
						// text.
						food_price.setText("人均消费  ￥" + grouFood.getPrice());
					} else {
						food_price.setVisibility(View.GONE);
					}
					// 如果价格和心情都是为0 就隐藏掉横线和心情价格的布局
					if (grouFood.getPrice() == 0 && grouFood.getFeeling() == 0) {
						feel_price_line.setVisibility(View.GONE);
						feel_price.setVisibility(View.GONE);
					}

					// 标签
					if (grouFood.getTags().size() > 0) {
						String tags = "";
						for (String tag : grouFood.getTags()) {
							tags += tag + " ";
						}
						cuisine_note.setText(tags);
					} else {
						// 如果没有标签
						cuisine_see_linear.setVisibility(View.GONE);
					}

					// The post time is parsed as yyyy-MM-dd HH:mm:ss and shown as yyyy/MM/dd
					// HH:mm, which drops the seconds.
					SimpleDateFormat parseFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date postDate = null;
					try {
						postDate = parseFormat.parse(food.getPostTime());
					} catch (ParseException e) {

						e.printStackTrace();
					}
					SimpleDateFormat showFormat = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm");
					String shownTime = showFormat.format(postDate);
					food_time.setText(shownTime);
					// 赞和评论数
					textView3.setText(grouFood.getLikeCount() + "人");
					textView4.setText(grouFood.getCommentCount() + "条");

					// 喜欢按钮点亮
					if (grouFood.isInLike()) {
						cuisione_like_btn.setImageResource(R.drawable.like_btn_bang);
						cuisione_like_btn.setTag("true");
					} else {
						cuisione_like_btn.setImageResource(R.drawable.like_btn);
						cuisione_like_btn.setTag("false");
					}
				} else if (data.getStatus() == StatusUtil.status.get("2.22")) {
					// Status "2.22" shows a prompt, clears food so no click handler acts on it,
					// and closes this screen.
					Toast.makeText(mContext, PrompUtil.promp.get("1.069"),
							Toast.LENGTH_SHORT).show();
					food = null;
					CuisineSeeActivity.this.finish();
				} else if (data.getStatus() == StatusUtil.status.get("9.01")) {
					// 服务器出错
					Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
							Toast.LENGTH_SHORT).show();
				} else {
					// 出现未知BUG
					Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// 获取USER
			case HANDEL3:

				// A successful user result attaches the profile tap listener, then fills the
				// nickname, a one-line info string and the avatar.
				UserData userResult = (UserData) msg.obj;
				if (userResult.getStatus() == StatusUtil.status.get("1.01")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, userResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (userResult.getStatus() == StatusUtil.status.get("1.02")) {
					// 进入网络维护提醒界面
					Intent intent = new Intent(mContext, NetWeihuErr.class);
					startActivityForResult(intent, userResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (userResult.getStatus() == StatusUtil.status.get("1.03")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, userResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (userResult.getStatus() == StatusUtil.status.get("1.04")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, userResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (userResult.getStatus() == StatusUtil.status.get("0.00")) {
					// 获取用户
					cuision_btn_friend.setOnClickListener(CuisineSeeActivity.this);
					grouUser = userResult.getData();
					text_suisine_name.setText(grouUser.getNickName());
					// 加粗用户名
					TextPaint namePaint = text_suisine_name.getPaint();
					namePaint.setFakeBoldText(true);

					String sex = "";
					// Gender "f" gives 女生 and "m" gives 男生; anything else leaves the gender part
					// empty. It is appended last.
					if (grouUser.getGender().equals("f")) {
						sex = "女生";
					} else if (grouUser.getGender().equals("m")) {
						sex = "男生";
					}

					String infos = "";

					// A non-empty city comes first as "来自" plus the city with all spaces removed
					// and a trailing space.
					if (grouUser.getCity() != null
							&& !grouUser.getCity().equals("")) {
						infos += "来自" + grouUser.getCity().replace(" ", "")
								+ " ";
					}

					// The age part is skipped when isAgeVisibility is true or the birthday is the
					// placeholder compared here; otherwise it is built below.
					if (grouUser.isAgeVisibility()
							|| grouUser.getBirthday().replace("00:00:00", "")
									.trim().trim().equals("0001-01-01")) {

					} else {
						// The age label uses the third and fourth characters of the birthday, with
						// the ones digit rounded down to 0 or 5. For example, third and fourth
						// characters 8 and 7 give tens 8, ones 5, so "85后".
						int tensDigit = Integer.parseInt(grouUser.getBirthday()
								.substring(2, 3));
						int onesDigit = Integer.parseInt(grouUser.getBirthday()
								.substring(3, 4));
						if (onesDigit >= 5) {
							onesDigit = 5;
						} else {
							onesDigit = 0;
						}

						infos += tensDigit + "" + onesDigit + "后";
					}

					// The constellation text is added unless Constellation.getValue returns the
					// generic "星座".
					if (!Constellation.getValue(grouUser.getConstellation())
							.equals("星座")) {
						infos += Constellation.getValue(grouUser
								.getConstellation()) + " ";
					}
					infos += sex;
					text_suisine_info.setText(infos);
					// 加粗基本信息
					TextPaint infoPaint = text_suisine_info.getPaint();
					infoPaint.setFakeBoldText(true);

					// An empty or null avatar shows the default icon. Otherwise the URL is
					// switched to the HAND_ICON_180 size and loaded on its own GetImage thread.
					if (grouUser.getAvatar() == null
							|| grouUser.getAvatar().equals("")) {
						grouavater.setImageResource(R.drawable.default_hand_icon);
					} else {
						String img = grouUser.getAvatar();
						img = img.replace(ImageWidth.IMG_S,
								ImageWidth.HAND_ICON_180);
						GetImage getImage = new GetImage(grouavater, img,
								CuisineSeeActivity.this, false);
						new Thread(getImage).start();

					}
				} else if (userResult.getStatus() == StatusUtil.status.get("2.19")) {
					// 返回首页
					GlobalContext.mainTabActivity.onHome();
				} else if (userResult.getStatus() == StatusUtil.status.get("9.01")) {
					// 服务器出错
					Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
							Toast.LENGTH_SHORT).show();
				} else {
					// 出现未知BUG
					Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case HANDEL4:
				// The tag goes back to "false" before the status is checked, so any failure makes
				// liking available again; only success moves it to "true" and adds one to the
				// count.
				cuisione_like_btn.setTag("false");
				BaseBack likeResult = (BaseBack) msg.obj;
				if (likeResult.getStatus() == StatusUtil.status.get("1.01")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, likeResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (likeResult.getStatus() == StatusUtil.status.get("1.02")) {
					// 进入网络维护提醒界面
					Intent intent = new Intent(mContext, NetWeihuErr.class);
					startActivityForResult(intent, likeResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (likeResult.getStatus() == StatusUtil.status.get("1.03")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, likeResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (likeResult.getStatus() == StatusUtil.status.get("1.04")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, likeResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (likeResult.getStatus() == StatusUtil.status.get("0.00")) {
					// Like成功
					cuisione_like_btn.setTag("true");
					grouFood.setLikeCount(grouFood.getLikeCount() + 1);
					textView3.setText(grouFood.getLikeCount() + "人");
					grouFood.setInLike(true);
				} else if (likeResult.getStatus() == StatusUtil.status.get("2.29")) {
					// 返回首页
					GlobalContext.mainTabActivity.onHome();
				} else if (likeResult.getStatus() == StatusUtil.status.get("9.01")) {
					// 服务器出错
					Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
							Toast.LENGTH_SHORT).show();
				} else {
					// 出现未知BUG
					Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
							Toast.LENGTH_SHORT).show();
				}
				// The icon is taken from grouFood.isInLike, which reverts the image shown in
				// onClick whenever the request did not succeed.
				cuisione_like_btn.setImageResource(grouFood.isInLike() ? R.drawable.like_btn_bang : R.drawable.like_btn);
				break;
			case HANDEL5:
				BaseBack unlikeResult = (BaseBack) msg.obj;
				// This mirrors HANDEL4. The tag returns to "true" first, so a failure leaves the
				// unlike available, and only success drops the count by one and clears isInLike.
				cuisione_like_btn.setTag("true");
				if (unlikeResult.getStatus() == StatusUtil.status.get("1.01")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, unlikeResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (unlikeResult.getStatus() == StatusUtil.status.get("1.02")) {
					// 进入网络维护提醒界面
					Intent intent = new Intent(mContext, NetWeihuErr.class);
					startActivityForResult(intent, unlikeResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (unlikeResult.getStatus() == StatusUtil.status.get("1.03")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, unlikeResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (unlikeResult.getStatus() == StatusUtil.status.get("1.04")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, unlikeResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (unlikeResult.getStatus() == StatusUtil.status.get("0.00")) {
					// 取消喜欢成功
					cuisione_like_btn.setTag("false");
					grouFood.setLikeCount(grouFood.getLikeCount() - 1);
					textView3.setText(grouFood.getLikeCount() + "人");
					grouFood.setInLike(false);
				} else if (unlikeResult.getStatus() == StatusUtil.status.get("2.29")) {
					// 返回首页
					GlobalContext.mainTabActivity.onHome();
				} else if (unlikeResult.getStatus() == StatusUtil.status.get("9.01")) {
					// 服务器出错
					Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
							Toast.LENGTH_SHORT).show();
				} else {
					// 出现未知BUG
					Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
							Toast.LENGTH_SHORT).show();
				}
				// As in HANDEL4, the icon follows grouFood.isInLike, undoing the image shown in
				// onClick when the unlike failed.
				cuisione_like_btn.setImageResource(grouFood.isInLike() ? R.drawable.like_btn_bang : R.drawable.like_btn);
				break;
			// 发表评论
			case HANDEL6:
				BaseBack commentResult = (BaseBack) msg.obj;
				if (commentResult.getStatus() == StatusUtil.status.get("1.01")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, commentResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (commentResult.getStatus() == StatusUtil.status.get("1.02")) {
					// 进入网络维护提醒界面
					Intent intent = new Intent(mContext, NetWeihuErr.class);
					startActivityForResult(intent, commentResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (commentResult.getStatus() == StatusUtil.status.get("1.03")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, commentResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (commentResult.getStatus() == StatusUtil.status.get("1.04")) {
					// 进入网络错误提醒界面
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, commentResult.getStatus());
					overridePendingTransition(R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (commentResult.getStatus() == StatusUtil.status.get("0.00")) {
					// 评论成功
					grouFood.setCommentCount(grouFood.getCommentCount() + 1);
					textView4.setText(grouFood.getCommentCount() + "条");
				} else if (commentResult.getStatus() == StatusUtil.status.get("9.01")) {
					// 服务器出错
					Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
							Toast.LENGTH_SHORT).show();
				} else {
					// 出现未知BUG
					Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

}
