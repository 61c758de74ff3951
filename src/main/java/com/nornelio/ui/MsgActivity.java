/*
 * A fragment that shows the user's reminders (likes, follows, comments and replies) one page at a
 * time through MsgDao, and lets the user open or delete them. Results come back to mHandler: a
 * HANDEL1 message carries a BaseBack with the unread count, which sets the title, and a HANDEL2
 * message carries a MessageData page, which fills the adapter and then runs initialize.
 * onCreateView must run before onHomes or anything else, because it creates msgDao, the footer and
 * the list. The fields page and pager are shared by the handler and the scroll listener to drive
 * paging, and rows live in adapter.data as maps that HANDEL3 and checkDel index by list position.
 */
package com.nornelio.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.adapter.HomeAttenAdapter;
import com.nornelio.adapter.MsgAdapter;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.dao.MsgDao;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.MessageData;
import com.nornelio.entity.Pager;
import com.nornelio.util.JsonUtil;
import com.nornelio.util.OnclickUtil;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgActivity extends Fragment implements OnClickListener {

	private MsgAdapter adapter = null;// 适配器
	private ListView msgList;
	Dialog dialog = null;
	/**
	 * Paging info from the latest successful list reply; it stays null until the first page
	 * arrives and is read by the scroll listener.
	 */
	Pager pager = null;

	private View msgView;
	int pagenum = 0;
	/**
	 * The page last requested. onHomes resets it to 1 and the scroll listener raises it; a reply
	 * while it is 1 clears the adapter first.
	 */
	int page = 1;

	boolean adapterAttached = false;
	/**
	 * mHandler has cases only for HANDEL1, HANDEL2, HANDEL3 and HANDEL6, plus the literal 7;
	 * HANDEL4 and HANDEL5 match no case.
	 */
	public static final int HANDEL1 = 0X01;
	public static final int HANDEL2 = 0X02;
	public static final int HANDEL3 = 0X03;
	public static final int HANDEL4 = 0X04;
	public static final int HANDEL5 = 0X05;
	public static final int HANDEL6 = 0X06;

	HomeAttenAdapter.FoodSo foodSo = null;
	Thread thread = null;
	Context mContext = null;
	/**
	 * Set in onCreateView to the latest instance and passed to MsgDao as its target.
	 */
	public static MsgActivity msgActivity;

	TextView title_icon_right;
	TextView title_info;
	/**
	 * Footer shown while a further page is requested and hidden again whenever a HANDEL1 or
	 * HANDEL2 reply is handled.
	 */
	View foot = null;
	MsgDao msgDao = null;

	Animation animation;
	ViewGroup container;
	LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without attaching, since the fragment manager adds the returned view to the
		// container itself.
		msgView = inflater.inflate(R.layout.newmessage_activity, container,
				false);

		title_info = (TextView) msgView.findViewById(R.id.titletext);
		// Placeholder title that stays until a count reply in HANDEL1 replaces it.
		title_info.setText("获取提醒中...");
		title_icon_right = (TextView) msgView
				.findViewById(R.id.title_icon_right);
		title_icon_right.setBackgroundResource(R.drawable.del_icon);
		adapter = new MsgAdapter(getActivity().getApplicationContext());// 初始化适配器
		msgActivity = this;
		mContext = getActivity();
		this.container = container;
		this.inflater = inflater;
		msgList = (ListView) msgView.findViewById(R.id.messge_list);// 初始化显示提醒的ListView
		msgList.setDivider(null);
		foot = msgView.findViewById(R.id.foodst);
		msgDao = new MsgDao(msgActivity);
		return msgView;
	}

	/**
	 * Runs after every successful page load, so the listeners are set again each time. adapterAttached
	 * makes sure the adapter is attached only once until onHomes clears it.
	 */
	private void initialize(View view) {
		title_icon_right.setOnClickListener(this);
		msgDao.MessageCount();
		if (!adapterAttached) {
			pager.getPageCount();
			msgList.setAdapter(adapter);
			adapterAttached = true;
		}
		msgList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A new page is requested only when scrolling stops with the last row visible.
				// With a page count of 3 and page at 2, page becomes 3 and is requested; at page 3
				// the footer is hidden instead.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (pager.getPageCount() > page) {
							page++;
							msgDao.MessageList(page);
							foot.setVisibility(View.VISIBLE);
						} else {
							foot.setVisibility(View.GONE);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		msgList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position becomes the index used by checkDel and delMsg.
				checkDel(position, view);
				return true;
			}
		});
		msgList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps that come too close together are dropped, and the position travels as arg1
				// so that greying the row and navigating both happen in the HANDEL3 case.
				if (!OnclickUtil.isFastDoubleClick()) {
					mHandler.obtainMessage(HANDEL3, position, position).sendToTarget();
				}
			}
		});
	}

	boolean isLoad = false;

	// 后台线程返回线程
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDEL1:
				// The status picks the outcome: four status keys open an error screen, the success
				// key parses the unread count, one key shows one toast and every other status
				// shows another.
				BaseBack result = (BaseBack) msg.obj;
				if (result.getStatus() == StatusUtil.status.get("1.01")) {

					// Started through the host activity with the status as request code, so the
					// result code the error screen sets (10003 or 10002) goes to the activity's
					// onActivityResult, not to this fragment.
					Intent intent = new Intent(getActivity(), NetErro.class);
					getActivity().startActivityForResult(intent,
							result.getStatus());
					getActivity().overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (result.getStatus() == StatusUtil.status.get("1.02")) {

					Intent intent = new Intent(getActivity(),
							NetWeihuErr.class);
					getActivity().startActivityForResult(intent,
							result.getStatus());
					getActivity().overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (result.getStatus() == StatusUtil.status.get("1.03")) {

					Intent intent = new Intent(getActivity(), NetErro.class);
					getActivity().startActivityForResult(intent,
							result.getStatus());
					getActivity().overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (result.getStatus() == StatusUtil.status.get("1.04")) {

					Intent intent = new Intent(getActivity(), NetErro.class);
					getActivity().startActivityForResult(intent,
							result.getStatus());
					getActivity().overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (result.getStatus() == StatusUtil.status.get("0.00")) {
					// The reply text is parsed as a map, its Data value is turned back into a
					// string, and that string is parsed again to reach UnreadCount.
					Map<String, Object> countMap = JsonUtil.jsonToMap2(JsonUtil
							.jsonToMap2(result.getMessage()).get("Data")
							.toString());
					// Goes through Double.parseDouble so that a value written as 5.0 still yields
					// 5.
					int count = (int) Double.parseDouble(countMap.get(
							"UnreadCount").toString());
					// A count of 0 with no rows gives the empty text, 150 gives the 99+ text, 0
					// with rows gives the plain heading, and 7 gives "7条新提醒".
					if (count <= 0 && adapter.getCount() <= 0) {
						title_info.setText("还没有任何提醒哦~");
					} else if (count > 99) {
						title_info.setText("99+条新提醒");
					} else if (count <= 0 && adapter.getCount() > 0) {
						title_info.setText("收到的提醒");
					} else {
						title_info.setText(count + "条新提醒");
					}
				} else if (result.getStatus() == StatusUtil.status.get("9.01")) {

					Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
							Toast.LENGTH_SHORT).show();
				} else {

					Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
							Toast.LENGTH_SHORT).show();
				}
				// The footer is hidden whatever the status was.
				foot.setVisibility(View.GONE);
				break;
			case HANDEL2:
				// Same status routing as HANDEL1, plus one extra key that sends the main tab home
				// instead of updating this list.
				MessageData messageData = (MessageData) msg.obj;
				if (messageData.getStatus() == StatusUtil.status.get("1.01")) {

					Intent intent = new Intent(getActivity(), NetErro.class);
					getActivity().startActivityForResult(intent,
							messageData.getStatus());
					getActivity().overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (messageData.getStatus() == StatusUtil.status.get("1.02")) {

					Intent intent = new Intent(getActivity(),
							NetWeihuErr.class);

					getActivity().startActivityForResult(intent,
							messageData.getStatus());
					getActivity().overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (messageData.getStatus() == StatusUtil.status.get("1.03")) {

					Intent intent = new Intent(getActivity(), NetErro.class);

					getActivity().startActivityForResult(intent,
							messageData.getStatus());
					getActivity().overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (messageData.getStatus() == StatusUtil.status.get("1.04")) {

					Intent intent = new Intent(getActivity(), NetErro.class);

					getActivity().startActivityForResult(intent,
							messageData.getStatus());
					getActivity().overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (messageData.getStatus() == StatusUtil.status.get("0.00")) {
					// Only the first page replaces the list; later pages are appended to it.
					if (page == 1)
						adapter.delall();
					// An empty page is detected by its list printing as "[]".
					if (!messageData.getData().getList().toString().equals("[]")) {

						List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
						for (com.nornelio.entity.Message message : messageData.getData().getList()) {
							// Each row holds the sender name, an icon chosen by type and read
							// state (the grey icon once read), a fixed text, the Message itself
							// under "message" for HANDEL3 and checkDel, and the read flag under
							// "is". A type other than the four gets no icon or text.
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("msg_name", message.getFromUserNickName());
							if (message.getType().equals("Like")) {
								if (message.isIsReaded()) {
									map.put("msg_icon", R.drawable.notiav_like_gray);
								} else {
									map.put("msg_icon", R.drawable.notiav_like);
								}
								map.put("msg_context", "很喜欢  这条分享");
							} else if (message.getType().equals("Follow")) {
								if (message.isIsReaded()) {
									map.put("msg_icon", R.drawable.notiav_atten_gray);
								} else {
									map.put("msg_icon", R.drawable.notiav_atten);
								}
								map.put("msg_context", "在关注您");
							} else if (message.getType().equals("Comment")) {
								if (message.isIsReaded()) {
									map.put("msg_icon", R.drawable.notiav_msg_gray);
								} else {
									map.put("msg_icon", R.drawable.notiav_msg);
								}
								map.put("msg_context", "评论了 这条分享");
							} else if (message.getType().equals("Reply")) {
								if (message.isIsReaded()) {
									map.put("msg_icon", R.drawable.notiav_msg_gray);
								} else {
									map.put("msg_icon", R.drawable.notiav_msg);
								}
								map.put("msg_context", "回复了 您的评论");
							}
							map.put("message", message);
							map.put("is", message.isIsReaded());
							data.add(map);
							adapter.insert(map);
							adapter.notifyDataSetChanged();
						}
						// pager has to be set before initialize, because its first-attach branch
						// and the scroll listener read it.
						pager = messageData.getData().getPager();
						initialize(msgView);// 初始化控件
						adapter.notifyDataSetChanged();
					} else {
						title_info.setText("还没有任何提醒哦~");
						foot.setVisibility(View.GONE);
					}
				} else if (messageData.getStatus() == StatusUtil.status.get("2.29")) {

					GlobalContext.mainTabActivity.onHome();
				} else if (messageData.getStatus() == StatusUtil.status.get("9.01")) {

					Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
							Toast.LENGTH_SHORT).show();
				} else {

					Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
							Toast.LENGTH_SHORT).show();
				}
				// The footer is hidden on every outcome, including an empty page or an error.
				foot.setVisibility(View.GONE);
				break;
			case HANDEL3:

				// arg1 is the clicked list position, and it indexes adapter.data directly.
				int num = msg.arg1;
				com.nornelio.entity.Message message = (com.nornelio.entity.Message) adapter.data.get(num).get(
						"message");
				// An unread row is greyed and flagged read in place at once, while the server is
				// told only at the end of this case.
				if (!message.isIsReaded()) {

					if (message.getType().equals("Like")) {
						adapter.data.get(num).put("msg_icon", R.drawable.notiav_like_gray);
					} else if (message.getType().equals("Follow")) {
						adapter.data.get(num).put("msg_icon", R.drawable.notiav_atten_gray);
					} else if (message.getType().equals("Comment")) {
						adapter.data.get(num).put("msg_icon", R.drawable.notiav_msg_gray);
					} else if (message.getType().equals("Reply")) {
						adapter.data.get(num).put("msg_icon", R.drawable.notiav_msg_gray);
					}
					adapter.data.get(num).put("is", true);
					adapter.notifyDataSetChanged();
				}
				String link = message.getLink();
				if (message.getType().equals("Like")) {
					int userid = message.getUserId();
					int foodid = 0;
					// The food id is the text after the last '/', cut at the last '#' when there
					// is one: "/u42/f/123#c9" gives 123, and "/u42/f/123" gives 123 as well.
					if (link.lastIndexOf("#") != -1) {
						foodid = Integer.parseInt(link.substring(
								link.lastIndexOf("/") + 1,
								link.lastIndexOf("#")));
					} else {
						foodid = Integer.parseInt(link.substring(
								link.lastIndexOf("/") + 1, link.length()));
					}
					Intent intent = new Intent(getActivity()
							.getApplicationContext(), CuisineSeeActivity.class);
					// Like opens the detail view with type 2, whereas Comment and Reply use type
					// 1.
					intent.putExtra("type", 2);
					intent.putExtra("userid", userid);
					intent.putExtra("foodid", foodid);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (message.getType().equals("Follow")) {
					// Follow opens the sender's profile, so it takes getFromUserId rather than
					// getUserId.
					int userid = message.getFromUserId();
					Intent intent = new Intent(getActivity(),
							FriendActivity.class);
					intent.putExtra("userid", userid);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (message.getType().equals("Comment")) {

					int userid = message.getUserId();
					int foodid = 0;
					if (link.lastIndexOf("#") != -1) {
						foodid = Integer.parseInt(link.substring(
								link.lastIndexOf("/") + 1,
								link.lastIndexOf("#")));
					} else {
						foodid = Integer.parseInt(link.substring(
								link.lastIndexOf("/") + 1, link.length()));
					}

					Intent intent = new Intent(getActivity()
							.getApplicationContext(), CuisineSeeActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("userid", userid);
					intent.putExtra("foodid", foodid);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (message.getType().equals("Reply")) {
					// The user id is read from the link itself: in "/u42/f/123#c9", "/u" is at 0,
					// the first '/' from index 2 is at 4, so the text from index 2 to 4 gives 42.
					int userid = Integer.parseInt(link.substring(
							link.indexOf("/u") + 2, link.indexOf("/", 2)));
					int foodid = 0;
					if (link.lastIndexOf("#") != -1) {
						foodid = Integer.parseInt(link.substring(
								link.lastIndexOf("/") + 1,
								link.lastIndexOf("#")));
					} else {
						foodid = Integer.parseInt(link.substring(
								link.lastIndexOf("/") + 1, link.length()));
					}

					Intent intent = new Intent(getActivity()
							.getApplicationContext(), CuisineSeeActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("userid", userid);
					intent.putExtra("foodid", foodid);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				}
				// Sent on every tap, even when the row was already read.
				msgDao.MessageRead(message.getId());
				break;
			case HANDEL6:
				// Refreshes the main tab, then requests the count again so the title follows.
				GlobalContext.mainTabActivity.init();
				msgDao.MessageCount();
				break;
			case 7:
				// Case 7 only requests the unread count again.
				msgDao.MessageCount();
				break;
			}
		}
	};

	/**
	 * Full reload from page 1. Clearing adapterAttached lets the next initialize reattach the adapter.
	 */
	public void onHomes() {
		page = 1;
		// isLoad is set here but not read anywhere in this class.
		isLoad = true;
		foot.setVisibility(View.GONE);
		adapterAttached = false;
		msgDao.MessageList(page);
	}

	@Override
	public void onClick(View v) {
		if (!OnclickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_icon_right:
				// When the list is empty the delete icon does nothing.
				if (adapter.getCount() != 0)
					checkDel(-1, null);
				break;
			}
		}
	}

	/**
	 * Animates the whole list and clears the rows only once the animation ends, then requests the
	 * count again so the title matches the now empty list.
	 */
	public void alldel() {
		if (adapter.getCount() != 0) {
			animation = AnimationUtils.loadAnimation(msgList.getContext(),
					R.anim.item_anim);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					adapter.delall();
					adapter.notifyDataSetChanged();
					msgDao.MessageCount();
					animation.cancel();
				}
			});
			msgList.startAnimation(animation);
		}
	}

	/**
	 * The row is removed only when the animation ends, so the position passed in stays valid until
	 * then.
	 */
	public void delMsg(final int posstion, View view) {
		animation = AnimationUtils.loadAnimation(view.getContext(),
				R.anim.item_anim);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				adapter.del(posstion);
				adapter.notifyDataSetChanged();
				animation.cancel();
			}
		});
		view.startAnimation(animation);
	}

	/**
	 * num is a row position, or -1 for deleting everything, in which case view may be null.
	 */
	public void checkDel(final int num, final View view) {
		// Inflated with no parent, because the view becomes the dialog's content below.
		View dialogView = getActivity().getLayoutInflater().inflate(
				R.layout.finish_dialog, null);
		Button btn = (Button) dialogView.findViewById(R.id.finish_btn);
		if (num == -1) {
			btn.setText("删除全部信息");
		} else {
			btn.setText("删除提醒");
		}
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete-all sends -1 to the server; alldel clears the rows only after its
				// animation.
				if (num == -1) {
					alldel();
					msgDao.MessageDel(-1);
				} else {
					delMsg(num, view);
					// Read now while the row is still in adapter.data, because delMsg removes it
					// only when its animation finishes.
					com.nornelio.entity.Message message = (com.nornelio.entity.Message) adapter.data.get(num).get(
							"message");
					msgDao.MessageDel(message.getId());
				}
				dialog.cancel();
			}
		});
		// Kept in a field so the button listener above can cancel it.
		dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}
}
