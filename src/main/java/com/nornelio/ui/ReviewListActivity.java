/*
 * Shows the comments for one food item, lets the signed-in user post a comment or an @-reply, and
 * lets them delete their own comments. onCreate starts a background fetch of the first page.
 * CommentSo, CommentTo and DelMessage each run one HTTP call off the main thread and pass a
 * status-bearing result to mHandler under HANDEL1, HANDEL2 or HANDEL3, which updates the UI on the
 * main thread. The list only reacts to taps after a successful load, because initialize, which
 * attaches the click and scroll listeners, is called only from that success branch. An unsent
 * draft is kept through PreferenceBiz between dialogs, and leaving the screen returns the current
 * comment count to the caller.
 */
package com.nornelio.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.google.gson.Gson;
import com.nornelio.R;
import com.nornelio.adapter.CommentAdapter;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.http.HttpMethod;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.Comment;
import com.nornelio.entity.CommentListData;
import com.nornelio.entity.User;
import com.nornelio.util.NetworkHelp;
import com.nornelio.util.OnclickUtil;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.HashMap;
import java.util.Map;

public class ReviewListActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Static handle set in onCreate to the newest instance; it keeps pointing at that instance
	 * after it finishes, until another one is created.
	 */
	public static ReviewListActivity reviewListActivity = null;
	TextView titleView;
	TextView title_icon_left;
	TextView title_icon_right;

	/**
	 * Input and send button of whichever comment dialog was opened last. onClick and the HANDEL2
	 * success branch both read comment_edt, so the posted text must still be in it when the server
	 * answers.
	 */
	EditText comment_edt;
	Button comment_btn_ok;
	CommentAdapter adapter = null;
	/**
	 * Refers only to the most recently shown dialog; sending a comment or starting a delete
	 * cancels this one.
	 */
	Dialog dialog = null;

	/**
	 * Both come from the launching intent and default to 0 when absent. userid is sent as userId
	 * when listing and as foodUserId when deleting, and it is also given to CommentAdapter.
	 */
	int foodid;
	int userid;
	/**
	 * Becomes true once the list has loaded. Both back paths use it to report either the adapter
	 * count or -1 when the load never succeeded.
	 */
	boolean isread = false;
	/**
	 * Holds the latest worker thread; each request overwrites it without waiting for or stopping
	 * the previous one.
	 */
	Thread thread = null;
	
	/**
	 * Message codes shared by the workers and mHandler: HANDEL1 carries the list result, HANDEL2
	 * the post result and HANDEL3 the delete result.
	 */
	public static final int HANDEL1 = 1;
	public static final int HANDEL2 = 2;
	public static final int HANDEL3 = 3;
	public static final int HANDEL4 = 4;
	
	boolean stop = false;
	
	private ListView msgList;
	private ImageFetcher mImageFetcher;
	
	/**
	 * Singleton that is given the application context in onCreate, before any dialog reads or
	 * saves the draft.
	 */
	PreferenceBiz preferenceBiz = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and its layout is
		// set afterwards; Android rejects a feature request made after content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.review_list_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_sethand);
		reviewListActivity = this;
		// The fetcher is handed to CommentAdapter for row images, which show default_hand_icon
		// until each image arrives.
		mImageFetcher = new ImageFetcher(this, 400);
		mImageFetcher.setLoadingImage(R.drawable.default_hand_icon);
		
		userid = this.getIntent().getIntExtra("userid", 0);
		foodid = this.getIntent().getIntExtra("foodid", 0);
		thread = null;
		preferenceBiz = PreferenceBiz.getInstance();
		preferenceBiz.setContext(getApplicationContext());
		
		// The fetch starts before the views are looked up. This works because the result reaches
		// the views only through mHandler, whose messages are processed on this thread after
		// onCreate returns.
		CommentSo commentSo = new CommentSo(userid,foodid);
		thread = new Thread(commentSo);
		thread.start();
		
		titleView = (TextView) this.findViewById(R.id.titletext);
		// This title stays until the HANDEL1 success branch replaces it with the comment count.
		titleView.setText("评论获取中");
		title_icon_left = (TextView) this.findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
	
		title_icon_right = (TextView) this.findViewById(R.id.title_icon_right);
		title_icon_right.setBackgroundResource(R.drawable.review_icon);
		title_icon_left.setOnClickListener(this);
		title_icon_right.setOnClickListener(this);
		msgList = (ListView) this.findViewById(R.id.review_list);
		msgList.setDivider(null);
		adapter = new CommentAdapter(this, userid,mImageFetcher);
		msgList.setAdapter(adapter);

	}

	/**
	 * Runs once the first page is in the adapter. It marks the data as read, puts the count in the
	 * title, and only then attaches the scroll and item listeners, so taps made while loading do
	 * nothing.
	 */
	private void initialize() {
		isread = true;
		if (adapter.getCount() == 0) {
			titleView.setText("还没有人评论");
		} else {
			titleView.setText(adapter.getCount() +"条评论");
		}
		msgList.setOnScrollListener(this);
		msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {

				// The tapped row decides what opens: the user's own comment gets a delete dialog,
				// a signed-out user (id 0 or empty token) is sent to login, and anyone else gets a
				// reply dialog addressed to the commenter. The row index is stored in posstion so
				// the delete button listener created below uses the same row.
				if (!OnclickUtil.isFastDoubleClick()) {
					posstion = position;
					Comment comment = (Comment) adapter.comments.get(posstion).get("comment");
					User user = comment.getUserProfile();
					// Ids are compared as trimmed text rather than as objects, so equal ids of the
					// signed-in user and the commenter match.
					if (user.getUserId().toString().trim().equals(GlobalContext.user.getUserId().toString().trim())) {

						View layout = getLayoutInflater().inflate(
								R.layout.finish_dialog, null);
						Button btn = (Button) layout
								.findViewById(R.id.finish_btn);
						
						btn.setText("删除评论");
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(NetworkHelp.isNetworkAvailable(ReviewListActivity.this)){
									
									// The row animates out first and is removed from the adapter
									// only when the animation ends, so the lookup below still
									// finds the tapped comment and its id for the server request.
									delMsg(posstion, view);
									dialog.cancel();
									thread = null;
									
									Comment comment = (Comment) adapter.comments.get(posstion).get("comment");
									
									DelMessage delMessage = new DelMessage(userid, foodid, comment.getId());
									thread = new Thread(delMessage);
									thread.start();
									
								}else{
									// With no network, the request is not sent and the network
									// error screen opens instead; the dialog stays open.
									Intent intent = new Intent(ReviewListActivity.this, NetworkErr.class);
									ReviewListActivity.this.startActivity(intent);
									ReviewListActivity.this.overridePendingTransition(
											R.anim.activity_intent_start,
											R.anim.activity_intent_stop);
								}
							}
						});
						dialog = new Dialog(ReviewListActivity.this,
								R.style.dialog);
						dialog.setContentView(layout);
						dialog.show();
						dialog.setCanceledOnTouchOutside(true);

					} else if (GlobalContext.user.getUserId().intValue() == 0
							|| GlobalContext.user.getToKen().equals("")) {

						Intent intent = new Intent(
								getApplicationContext(),SetLoginActivity.class);
						ReviewListActivity.this.startActivity(intent);
						ReviewListActivity.this.overridePendingTransition(
								R.anim.activity_intent_start,
								R.anim.activity_intent_stop);
					} else {

						View layout = getLayoutInflater().inflate(
								R.layout.comment_activity, null);
						comment_edt = (EditText) layout
								.findViewById(R.id.comment_edt);
						comment_btn_ok = (Button) layout
								.findViewById(R.id.comment_btn_ok);
						comment_btn_ok.setOnClickListener(ReviewListActivity.this);
						dialog = new Dialog(ReviewListActivity.this,
								R.style.dialog);
						dialog.setContentView(layout);
						dialog.show();
						dialog.setCanceledOnTouchOutside(true);


						// Prefills "@nickname " followed by any saved draft. The bare "@nickname"
						// is stored as the button tag so onClick can treat a message that is only
						// the mention as empty.
						comment_edt.setText("@"+user.getNickName()+" "+preferenceBiz.getSaveContext() );
						comment_btn_ok.setTag("@"+user.getNickName());
						comment_edt.addTextChangedListener(new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start,
									int before, int count) {
								
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start,
									int count, int after) {
								
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								// Saving is gated by OnclickUtil.isFastDoubleClick(500). Example
								// with tag "@Ann": "@Ann hi" has the tag at index 0 and is saved
								// as " hi"; text without the tag passes through the replace
								// unchanged; "hi @Ann" has it at index 3 and is saved whole.
								if(!OnclickUtil.isFastDoubleClick(500)){
									
									// a leading @mention is not kept in the saved draft
									if(s.toString().indexOf(comment_btn_ok.getTag().toString()) <= 0){
										preferenceBiz.SaveContext(s.toString().replace(comment_btn_ok.getTag().toString(), ""));
									}else{
										
										preferenceBiz.SaveContext(s.toString());
									}
								}
							}
						});
							
						// Moves the cursor to the end of the prefilled text so typing continues
						// after the mention and the draft; the instanceof check guards the cast.
						CharSequence text = comment_edt.getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, text.length());
						}

					}

				}

			}

		});
	}

	/**
	 * Row index shared between the item-click listener and the delete button listener created
	 * inside it.
	 */
	int posstion = 0;

	/**
	 * Plays item_anim on the tapped row view. When the animation ends, it removes the entry at
	 * posstion from the adapter and refreshes the count in the title. The parameter shadows the
	 * field of the same name.
	 */
	public void delMsg(int posstion, View view) {
		animation = AnimationUtils.loadAnimation(view.getContext(),
				R.anim.item_anim);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				adapter.delComment(posstion);
				adapter.notifyDataSetChanged();
				animation.cancel();
				titleView.setText(adapter.getCount() + "条评论");
			}
		});
		view.startAnimation(animation);
	}

	Animation animation;

	@Override
	public void onClick(View v) {
		// One guard covers every button: repeat clicks that OnclickUtil reports as too fast are
		// ignored.
		if (!OnclickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.comment_btn_ok:
				// Empty or whitespace-only text shows a toast and keeps the dialog open.
				if (comment_edt.getText().toString().trim() == null
						|| comment_edt.getText().toString().trim().equals("")) {

					Toast.makeText(ReviewListActivity.this, "说两句吧~",
							Toast.LENGTH_SHORT).show();

				} else {
					
					
					if(NetworkHelp.isNetworkAvailable(ReviewListActivity.this)){
						
						// Example: with reply tag "@Ann", the text "@Ann " trims to "@Ann", which
						// equals the tag, so it is refused like empty text. In the plain comment
						// dialog no tag is set, so this never matches.
						if(comment_edt.getText().toString().trim().equals(v.getTag())){
							Toast.makeText(ReviewListActivity.this, "说两句吧~", Toast.LENGTH_SHORT).show();
						}else{
							// The draft is cleared before the post starts, and the dialog closes
							// after the worker is started. comment_edt keeps the text so HANDEL2
							// can display it.
							preferenceBiz.SaveContext("");
							thread = null;
							CommentTo commentTo = new CommentTo(comment_edt.getText().toString(), foodid, userid);
							thread = new Thread(commentTo);
							thread.start();
							dialog.cancel();
						}
						
					}else{
						
						Intent intent = new Intent(ReviewListActivity.this, NetworkErr.class);
						ReviewListActivity.this.startActivity(intent);
						ReviewListActivity.this.overridePendingTransition(
								R.anim.activity_intent_start,
								R.anim.activity_intent_stop);
					}
					
				}
				break;
			case R.id.title_icon_left:
				// The title back button and the hardware back key in onKeyDown return the same
				// result: the loaded count, or -1 if the list never loaded.
				Intent resultIntent = new Intent(getApplicationContext(),
						CuisineSeeActivity.class);
				if (isread) {
					resultIntent.putExtra("commentnum", adapter.getCount());
				} else {
					resultIntent.putExtra("commentnum", -1);
				}
				setResult(RESULT_OK, resultIntent);
				finish();
				overridePendingTransition(R.anim.activity_intent_back_stop,
						R.anim.activity_intent_back_start);
				break;
				
			case R.id.title_icon_right:
			
				// Posting needs a non-zero user id and a non-empty token, otherwise the login
				// screen opens. The network is checked before the dialog is built.
				if (GlobalContext.user.getUserId().intValue() != 0
						&& !GlobalContext.user.getToKen().equals("")) {
					if(NetworkHelp.isNetworkAvailable(ReviewListActivity.this)){
					
						View layout = getLayoutInflater().inflate(
								R.layout.comment_activity, null);
						comment_edt = (EditText) layout
								.findViewById(R.id.comment_edt);
						// Restores the saved draft and saves every later edit back, so closing the
						// dialog without sending keeps the text for next time.
						comment_edt.setText(preferenceBiz.getSaveContext());
						comment_edt.addTextChangedListener(new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									int arg3) {
								
							}
							
							@Override
							public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
									int arg3) {
								
							}
							
							@Override
							public void afterTextChanged(Editable arg0) {
								if(!OnclickUtil.isFastDoubleClick(500)){
									preferenceBiz.SaveContext(arg0.toString());
								}
							}
						});
						comment_btn_ok = (Button) layout
								.findViewById(R.id.comment_btn_ok);
						
						comment_btn_ok.setOnClickListener(this);
						dialog = new Dialog(this, R.style.dialog);
						dialog.setContentView(layout);
						dialog.show();
						dialog.setCanceledOnTouchOutside(true);
						
					}else{
						
						Intent intent = new Intent(ReviewListActivity.this, NetworkErr.class);
						ReviewListActivity.this.startActivity(intent);
						ReviewListActivity.this.overridePendingTransition(
								R.anim.activity_intent_start,
								R.anim.activity_intent_stop);
					}
				} else {
					Intent intent = new Intent(
							getApplicationContext(),SetLoginActivity.class);
					ReviewListActivity.this.startActivity(intent);
					ReviewListActivity.this.overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				}
				break;
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(getApplicationContext(),
					CuisineSeeActivity.class);
			if (isread) {
				intent.putExtra("commentnum", adapter.getCount());
			} else {
				intent.putExtra("commentnum", -1);
			}
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop,
					R.anim.activity_intent_back_start);
		}
		// The back key is consumed here after finishing, so the default back handling does not run
		// as well; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			if (view.getLastVisiblePosition() == view.getCount() - 1) {
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. Each case casts msg.obj to the type its worker sends.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
				case HANDEL1:
					
					CommentListData  commentList = (CommentListData) msg.obj;
					// Statuses are compared with StatusUtil.status entries. "1.01" to "1.04" each
					// open a screen through startActivityForResult with the status as request
					// code: "1.02" opens NetWeihuErr, the others open NetErro.
					if(commentList.getStatus() == StatusUtil.status.get("1.01")){
						
						Intent intent = new Intent(ReviewListActivity.this, NetErro.class);
						ReviewListActivity.this.startActivityForResult(
								intent, commentList.getStatus());
						ReviewListActivity.this
								.overridePendingTransition(
										R.anim.activity_intent_start,
										R.anim.activity_intent_stop);
					}else if(commentList.getStatus() == StatusUtil.status.get("1.02")){
					
						Intent intent = new Intent(ReviewListActivity.this, NetWeihuErr.class);
						ReviewListActivity.this.startActivityForResult(
								intent, commentList.getStatus());
						ReviewListActivity.this
								.overridePendingTransition(
										R.anim.activity_intent_start,
										R.anim.activity_intent_stop);
					}else if(commentList.getStatus() == StatusUtil.status.get("1.03")){
					
						Intent intent = new Intent(ReviewListActivity.this, NetErro.class);
						ReviewListActivity.this.startActivityForResult(
								intent, commentList.getStatus());
						ReviewListActivity.this
								.overridePendingTransition(
										R.anim.activity_intent_start,
										R.anim.activity_intent_stop);
					}else if(commentList.getStatus() == StatusUtil.status.get("1.04")){
					
						Intent intent = new Intent(ReviewListActivity.this, NetErro.class);
						ReviewListActivity.this.startActivityForResult(
								intent, commentList.getStatus());
						ReviewListActivity.this
								.overridePendingTransition(
										R.anim.activity_intent_start,
										R.anim.activity_intent_stop);
					}else if(commentList.getStatus() == StatusUtil.status.get("0.00")){
					
						// Each comment becomes a map with keys icon, name, content and comment;
						// the item-click handler reads the Comment back through the "comment" key.
						for (int i = 0; i < commentList.getData().getList().size(); i++) {
							Comment comment = commentList.getData().getList().get(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("icon", comment.getUserProfile().getAvatar());
							map.put("name", comment.getUserProfile().getNickName());
							map.put("content", comment.getMessage());
							map.put("comment", comment);
							adapter.addComment(map);
						}
						adapter.notifyDataSetChanged();
						initialize();
						adapter.notifyDataSetChanged();
					}else if(commentList.getStatus() == StatusUtil.status.get("2.29")){
					
						
						// Status "2.29" hands control to the main tab activity through onHome
						// instead of showing anything here.
						GlobalContext.mainTabActivity.onHome();
						
					}else if (commentList.getStatus() == StatusUtil.status.get("9.01")) {
						
						// "9.01" is the status the workers set when the body or error matched
						// prompt "1.013", so that same prompt is shown; any status not matched
						// above shows prompt "1.014".
						Toast.makeText(ReviewListActivity.this, PrompUtil.promp.get("1.013"), Toast.LENGTH_SHORT).show();
					}else {
						
						Toast.makeText(ReviewListActivity.this, PrompUtil.promp.get("1.014"), Toast.LENGTH_SHORT).show();
					}
				break;
				case HANDEL2:
					
					BaseBack postBack = (BaseBack)msg.obj;
					if(postBack.getStatus() == StatusUtil.status.get("1.01")){
						
						Intent intent = new Intent(ReviewListActivity.this, NetErro.class);
						ReviewListActivity.this.startActivityForResult(
								intent, postBack.getStatus());
						ReviewListActivity.this
								.overridePendingTransition(
										R.anim.activity_intent_start,
										R.anim.activity_intent_stop);
					}else if(postBack.getStatus() == StatusUtil.status.get("1.02")){
					
						Intent intent = new Intent(ReviewListActivity.this, NetWeihuErr.class);
						ReviewListActivity.this.startActivityForResult(
								intent, postBack.getStatus());
						ReviewListActivity.this
								.overridePendingTransition(
										R.anim.activity_intent_start,
										R.anim.activity_intent_stop);
					}else if(postBack.getStatus() == StatusUtil.status.get("1.03")){
					
						Intent intent = new Intent(ReviewListActivity.this, NetErro.class);
						ReviewListActivity.this.startActivityForResult(
								intent, postBack.getStatus());
						ReviewListActivity.this
								.overridePendingTransition(
										R.anim.activity_intent_start,
										R.anim.activity_intent_stop);
					}else if(postBack.getStatus() == StatusUtil.status.get("1.04")){
					
						Intent intent = new Intent(ReviewListActivity.this, NetErro.class);
						ReviewListActivity.this.startActivityForResult(
								intent, postBack.getStatus());
						ReviewListActivity.this
								.overridePendingTransition(
										R.anim.activity_intent_start,
										R.anim.activity_intent_stop);
					}else if(postBack.getStatus() == StatusUtil.status.get("0.00")){
					
						// Parsing through double accepts the id as either "57" or "57.0", giving
						// 57 in both cases.
						int commentId =  (int) Double.parseDouble(postBack.getData().toString());
						Comment comment = new Comment();
						// The new entry is built locally from comment_edt and the signed-in user
						// rather than fetched again, so it appears at once with the id the server
						// assigned.
						comment.setMessage(comment_edt.getText().toString());
						comment.setId(commentId);
						User user = new User();
						user.setAvatar(GlobalContext.user.getAvatar());
						user.setNickName(GlobalContext.user.getNickName());
						user.setUserId(GlobalContext.user.getUserId());
						comment.setUserProfile(user);
						
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("icon", user.getAvatar());
						map.put("name", user.getNickName());
						map.put("content", comment.getMessage());
						map.put("comment", comment);
						adapter.addComment(map);
						adapter.notifyDataSetChanged();
						titleView.setText(adapter.getCount() + "条评论");
					}else if (postBack.getStatus() == StatusUtil.status.get("9.01")) {
						
						Toast.makeText(ReviewListActivity.this, PrompUtil.promp.get("1.013"), Toast.LENGTH_SHORT).show();
					}else {
						
						Toast.makeText(ReviewListActivity.this, PrompUtil.promp.get("1.014"), Toast.LENGTH_SHORT).show();
					}
				break;
				case HANDEL3:
					
					BaseBack deleteResult = (BaseBack)msg.obj;
					if(deleteResult.getStatus() == StatusUtil.status.get("1.01")){
						
					}else if(deleteResult.getStatus() == StatusUtil.status.get("1.02")){
					
					}else if(deleteResult.getStatus() == StatusUtil.status.get("1.03")){
					}else if(deleteResult.getStatus() == StatusUtil.status.get("1.04")){
					}else if(deleteResult.getStatus() == StatusUtil.status.get("0.00")){
						
					}
				break;
			}
		};
	};
	
	
	/**
	 * Runs on a worker thread: fetches page 1 of comments for foodp as userp and posts a
	 * CommentListData to HANDEL1. A YamiException is reported only when its error matches one of
	 * the two prompts.
	 */
	public class CommentSo implements Runnable {
		int userp = 0;
		int foodp = 0;
		
		CommentSo(int userp, int foodp){
			this.userp = userp;
			this.foodp = foodp;
		}
		
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("page", "1");
			params.put("userId", userp+"");
			params.put("foodId", foodp+"");
			HttpUtility httpUtility = HttpUtility.getInstance();
			CommentListData commentList = null;
			try {
				
				String data = httpUtility.executeNormalTask(HttpMethod.Get,
						"https://api.foodreview.example/v2/comment/getList", params);
				
				// The HTTP helper may return a prompt text instead of JSON. A match with "1.013"
				// or "1.014" is mapped to status "9.01" or "9.02" so mHandler can tell the two
				// apart.
				if(data.equals(PrompUtil.promp.get("1.013"))){
					
					commentList = new CommentListData();
					commentList.setStatus(StatusUtil.status.get("9.01"));
					
				}else if(data.equals(PrompUtil.promp.get("1.014"))){
					
					commentList = new CommentListData();
					commentList.setStatus(StatusUtil.status.get("9.02"));
				}else{
					
				     Gson gson = new Gson();
			         // The body is first read as BaseBack only for its status. Only a "0.00" body
			         // is parsed again as CommentListData; any other status is copied with its
			         // error message into an empty CommentListData.
			         BaseBack statusBack = gson
							.fromJson(data,
									BaseBack.class);
			         if(statusBack.getStatus() != StatusUtil.status.get("0.00")){
						
			        	 
							commentList = new CommentListData();
							commentList.setStatus(statusBack.getStatus());
							commentList.setErrMsg(statusBack.getErrMsg());
							
						}else{
							
							commentList = gson.fromJson(data,CommentListData.class);
						}
				}
				mHandler.obtainMessage(HANDEL1,	commentList).sendToTarget();
			} catch (YamiException e) {
				
				
				// The same two prompt texts can also arrive as the exception's error rather than
				// the body, and they map to the same statuses.
				if(e.getError().equals(PrompUtil.promp.get("1.013"))){
					
					commentList = new CommentListData();
					commentList.setStatus(StatusUtil.status.get("9.01"));
					
					mHandler.obtainMessage(HANDEL1,	commentList).sendToTarget();
				}else if(e.getError().equals(PrompUtil.promp.get("1.014"))){
					
					commentList = new CommentListData();
					commentList.setStatus(StatusUtil.status.get("9.02"));
					
					mHandler.obtainMessage(HANDEL1,	commentList).sendToTarget();
				}
			}
		}
	}

	/**
	 * Posts commentCo for foodp as userp with source "1". It reports the parsed BaseBack, or a
	 * status mapped from a prompt, to HANDEL2.
	 */
	public class CommentTo implements Runnable {
		String commentCo = "";
		int userp = 0;
		int foodp = 0;
		
		/**
		 * The constructor takes the food id before the user id, the reverse of CommentSo, so
		 * callers pass foodid and then userid.
		 */
		public CommentTo(String commentCo, int foodp, int userp){
			this.commentCo = commentCo;
			this.foodp = foodp;
			this.userp = userp;
			
		}
		
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userp+"");
			params.put("foodId", foodp+"");
			params.put("message", commentCo+"");
			params.put("source", "1");
			HttpUtility httpUtility = HttpUtility.getInstance();
			BaseBack postBack = null;
			try {
				
				String data = httpUtility.executeNormalTask(HttpMethod.Post,
						"https://api.foodreview.example/v1/comment/post", params);
				
				if(data.equals(PrompUtil.promp.get("1.013"))){
					
					postBack = new BaseBack();
					postBack.setStatus(StatusUtil.status.get("9.01"));
					
				}else if(data.equals(PrompUtil.promp.get("1.014"))){
					
					postBack = new BaseBack();
					postBack.setStatus(StatusUtil.status.get("9.02"));
				}else{
					
				     Gson gson = new Gson();
			         postBack = gson
							.fromJson(data,
									BaseBack.class);
				}
				mHandler.obtainMessage(HANDEL2,	postBack).sendToTarget();
			} catch (YamiException e) {
				
				
				if(e.getError().equals(PrompUtil.promp.get("1.013"))){
					
					postBack = new BaseBack();
					postBack.setStatus(StatusUtil.status.get("9.01"));
					
					mHandler.obtainMessage(HANDEL2,	postBack).sendToTarget();
				}else if(e.getError().equals(PrompUtil.promp.get("1.014"))){
					
					postBack = new BaseBack();
					postBack.setStatus(StatusUtil.status.get("9.02"));
					
					mHandler.obtainMessage(HANDEL2,	postBack).sendToTarget();
				}
			}
		}
	}
	
	/**
	 * Asks the server to delete commentId from foodId, sending foodUserId. The result goes to
	 * HANDEL3 with the same prompt-to-status mapping as the other workers.
	 */
	public class DelMessage implements Runnable {
		int foodUserId = 0;
		int foodId = 0;
		int commentId = 0;

		public DelMessage(int foodUserId, int foodId, int commentId) {
			this.foodUserId = foodUserId;
			this.foodId = foodId;
			this.commentId = commentId;
		}

		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("foodUserId", foodUserId + "");
			params.put("foodId",foodId + "");
			params.put("commentId", commentId + "");
			HttpUtility httpUtility = HttpUtility.getInstance();
			BaseBack back = null;
			try {

				String data = httpUtility.executeNormalTask(HttpMethod.Post,
						"https://api.foodreview.example/v1/comment/delete", params);
				if (data.equals(PrompUtil.promp.get("1.013"))) {

					back = new BaseBack();
					back.setStatus(StatusUtil.status.get("9.01"));

				} else if (data.equals(PrompUtil.promp
						.get("1.014"))) {

					back = new BaseBack();
					back.setStatus(StatusUtil.status.get("9.02"));
				} else {

					Gson gson = new Gson();
					back = gson
							.fromJson(data,
									BaseBack.class);
				}
				Message message = mHandler.obtainMessage(HANDEL3, back);
				message.sendToTarget();
			} catch (YamiException e) {

				if (e.getError().equals(
						PrompUtil.promp.get("1.013"))) {

					back = new BaseBack();
					back.setStatus(StatusUtil.status.get("9.01"));

					Message message = mHandler.obtainMessage(HANDEL3, back);
					message.sendToTarget();
				} else if (e.getError().equals(
						PrompUtil.promp.get("1.014"))) {

					back = new BaseBack();
					back.setStatus(StatusUtil.status.get("9.02"));

					Message message = mHandler.obtainMessage(HANDEL3, back);
					message.sendToTarget();
				}
			}
		}
	}

	
	/**
	 * Opens FriendActivity for the given user id with the same forward transition used for the
	 * other screens.
	 */
	public void OnFriend(int userid) {

		Intent intent = new Intent(getApplicationContext(),
				FriendActivity.class);
		intent.putExtra("userid", userid);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_intent_start,
				R.anim.activity_intent_stop);
	}
}
