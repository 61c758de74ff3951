/*
 * Checks the message tab of MainTabActivity: its list of a user's notifications, the unread count
 * in the title and the badge, opening a row, deleting one, clearing all, and paging. raise makes
 * notifications by driving the real screens as a second user, while the other tests write them
 * straight into the Store. messages logs the owner in, builds MainTabActivity from the Intent
 * IndexActivity starts, keeps its controller in tabs, switches to the message tab and waits for
 * the expected rows. The helpers at the end find the list, title, icons and names inside the
 * fragmsg view.
 */
package com.nornelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.entity.User;
import com.nornelio.server.Store;
import com.nornelio.ui.CuisineSeeActivity;
import com.nornelio.ui.FansHandActivity;
import com.nornelio.ui.FriendActivity;
import com.nornelio.ui.IndexActivity;
import com.nornelio.ui.MainTabActivity;
import com.nornelio.ui.ReviewListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J31-J34: the message tab's list, unread count, opening, deleting and clearing. */
public class MessageTest extends AppTestBase {

	/**
	 * Static and never reset, so each user made here gets a distinct email and nickname ending in
	 * "msg" and a rising number.
	 */
	private static int n;

	private static Store.User user(String name) {
		n++;
		return server.store().addUser("msg" + n + "@example.com", name + "msg" + n, "secret1");
	}

	/** Saves an existing server user as logged in, as loggedIn does for a new one. */
	private static void logIn(Store.User u) {
		User user = new User();
		user.setUserId(u.id);
		user.setEmail(u.email);
		user.setToKen(server.store().newToken(u.id));
		user.setNickName(u.nickName);
		PreferenceBiz prefs = PreferenceBiz.getInstance();
		prefs.setContext(RuntimeEnvironment.getApplication());
		prefs.Save(user);
	}

	/** A second user likes and comments on cook's food on its page, then follows cook on cook's profile. */
	private static void raise(Store.User cook, Store.User fan) {
		// Leaves cook with three messages from fan: a like, a comment, then a follow. Each step
		// waits for its on-screen result before the next, so they reach the Store in that order.
		Store.Food f = server.store().addFood(cook.id, "宫保鸡丁", TestImages.png());
		logIn(fan);
		startApp();
		Intent intent = new Intent().putExtra("foodid", f.id).putExtra("userid", cook.id);
		CuisineSeeActivity page = Robolectric.buildActivity(CuisineSeeActivity.class, intent).setup().get();
		waitFor("the food", () -> text(page.findViewById(R.id.food_time)).length() > 0);
		click(page.findViewById(R.id.cuisione_like_btn));
		waitFor("the like", () -> text(page.findViewById(R.id.textView3)).equals("1人"));
		click(page.findViewById(R.id.cuisine_btn_comment));
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.comment_edt)).setText("真香");
		click(d.findViewById(R.id.comment_btn_ok));
		waitFor("the comment", () -> text(page.findViewById(R.id.textView4)).equals("1条"));
		FriendActivity profile = Robolectric.buildActivity(FriendActivity.class,
				new Intent().putExtra("userid", cook.id)).setup().get();
		// The button is clicked only after it shows the not-yet-following label, which also shows
		// that the profile has loaded.
		TextView follow = profile.findViewById(R.id.addfans);
		waitFor("the profile", () -> text(follow).equals("关注"));
		click(follow);
		waitFor("the follow", () -> text(follow).equals("取消关注"));
	}

	/**
	 * Controller of the tabs last built by messages, kept so a test can pause and resume that same
	 * activity.
	 */
	private static ActivityController<MainTabActivity> tabs;

	/** The main tabs of the user (in tabs), on the message tab once it has rows rows. */
	private static MainTabActivity messages(Store.User me, int rows) {
		logIn(me);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		tabs = Robolectric.buildActivity(MainTabActivity.class, nextStarted(index)).setup();
		MainTabActivity main = tabs.get();
		click(main.findViewById(R.id.btn_msg));
		waitFor(rows + " rows", () -> list(main).getCount() == rows && !list(main).isLayoutRequested());
		return main;
	}

	@Test
	public void listByTypeReadOnesGreyWithTheUnreadCount() {
		Store.User cook = user("厨师"), fan = user("粉丝");
		raise(cook, fan);
		Store st = server.store();
		// Index 2 of the Store's list is the like, the row checked as grey below.
		st.readMessage(cook.id, (Integer) st.messages(cook.id).get(2).get("Id"));
		MainTabActivity main = messages(cook, 3);
		waitFor("the title", () -> title(main).equals("2条新提醒"));
		assertEquals("2", text(main.findViewById(R.id.mesaageCount)));
		assertEquals(fan.nickName + "\n在关注您\n" + fan.nickName + "\n评论了 这条分享\n" + fan.nickName
				+ "\n很喜欢  这条分享\n", texts(list(main)));
		assertEquals(R.drawable.notiav_atten, icon(main, 0));
		assertEquals(R.drawable.notiav_msg, icon(main, 1));
		assertEquals(R.drawable.notiav_like_gray, icon(main, 2));
		assertEquals(main.getResources().getColor(R.color.nat_oreger), name(main, 1).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.graycd), name(main, 2).getCurrentTextColor());
	}

	@Test
	public void anExpiredTokenOnTheMessageTabLogsOut() {
		Store.User cook = user("厨师");
		server.store().follow(user("粉丝").id, cook.id);
		logIn(cook);
		MainTabActivity main = startApp();
		GlobalContext.user.setToKen("expired");
		click(main.findViewById(R.id.btn_msg));
		waitFor("logged out", () -> GlobalContext.user.getUserId() == 0);
		assertEquals(0, list(main).getCount());
		assertEquals(1, server.store().unreadCount(cook.id));
	}

	@Test
	public void openingOneGoesToItsPageAndMarksItRead() {
		Store st = server.store();
		Store.User cook = user("厨师"), fan = user("粉丝"), host = user("店主");
		Store.Food f = st.addFood(cook.id, "宫保鸡丁", TestImages.png());
		st.like(fan.id, f.id);
		st.addComment(fan.id, f.id, "真香");
		st.follow(fan.id, cook.id);
		Store.Food g = st.addFood(host.id, "水煮鱼", TestImages.png());
		st.addComment(cook.id, g.id, "我也做过");
		st.addComment(fan.id, g.id, "@" + cook.nickName + " 求做法");
		MainTabActivity main = messages(cook, 4);
		waitFor("the title", () -> title(main).equals("4条新提醒"));

		// Row 0, the newest, is the mention on g; a message of type 1 leads on to the comment
		// list, and type 2 (the like) to the likers grid.
		assertEquals(ReviewListActivity.class, food(open(main, 0), 1, host, g));
		assertEquals(ReviewListActivity.class, food(open(main, 2), 1, cook, f));
		assertEquals(FansHandActivity.class, food(open(main, 3), 2, cook, f));
		Intent profile = open(main, 1);
		assertEquals(FriendActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(fan.id, profile.getIntExtra("userid", 0));
		waitFor("all read", () -> title(main).equals("收到的提醒"));
		assertEquals(0, st.unreadCount(cook.id));
		assertEquals(R.drawable.notiav_atten_gray, icon(main, 1));
		assertEquals(R.drawable.notiav_like_gray, icon(main, 3));
		// Pausing and resuming the same activity comes before the badge check, which waits for it
		// to be hidden now that nothing is unread.
		tabs.pause().resume();
		waitFor("no badge", () -> main.findViewById(R.id.mesaageCount).getVisibility() == View.GONE);
	}

	/** Taps the row; the screen it opens. */
	private static Intent open(MainTabActivity main, int row) {
		pause();
		shadowOf(list(main)).performItemClick(row);
		return nextStarted(main);
	}

	/** The food's page that the intent opens; the screen it goes on to, for that food. */
	private static Class<?> food(Intent intent, int type, Store.User author, Store.Food f) {
		assertEquals(type, intent.getIntExtra("type", 0));
		assertEquals(author.id, intent.getIntExtra("userid", 0));
		assertEquals(f.id, intent.getIntExtra("foodid", 0));
		CuisineSeeActivity page = Robolectric.buildActivity(CuisineSeeActivity.class, intent).setup().get();
		Intent next = nextStarted(page);
		assertEquals(f.id, next.getIntExtra("foodid", 0));
		try {
			return Class.forName(next.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aLongPressDeletesOne() {
		Store st = server.store();
		Store.User cook = user("厨师"), fan = user("粉丝");
		st.like(fan.id, st.addFood(cook.id, "宫保鸡丁", TestImages.png()).id);
		st.follow(fan.id, cook.id);
		MainTabActivity main = messages(cook, 2);
		assertEquals("2", text(main.findViewById(R.id.mesaageCount)));

		pause();
		// The long-click listener is called directly and must return true, meaning it consumed the
		// press; row 0 is the follow, the newest.
		assertTrue(list(main).getOnItemLongClickListener().onItemLongClick(list(main), list(main).getChildAt(0), 0, 0));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("删除提醒", text(d.findViewById(R.id.finish_btn)));
		click(d.findViewById(R.id.finish_btn));
		waitFor("one row", () -> list(main).getChildCount() == 1);
		assertEquals(fan.nickName + "\n很喜欢  这条分享\n", texts(list(main)));
		// The row, the server delete, the badge and the title each get their own wait, as no order
		// between them is promised.
		waitFor("the delete on the server", () -> st.messages(cook.id).size() == 1);
		assertEquals("Like", st.messages(cook.id).get(0).get("Type"));
		waitFor("the badge", () -> text(main.findViewById(R.id.mesaageCount)).equals("1"));
		waitFor("the title", () -> title(main).equals("1条新提醒"));
	}

	@Test
	public void theTrashClearsThemAll() {
		Store st = server.store();
		Store.User cook = user("厨师"), fan = user("粉丝");
		st.addComment(fan.id, st.addFood(cook.id, "宫保鸡丁", TestImages.png()).id, "真香");
		st.follow(fan.id, cook.id);
		MainTabActivity main = messages(cook, 2);

		click(main.findViewById(R.id.fragmsg).findViewById(R.id.title_icon_right));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("删除全部信息", text(d.findViewById(R.id.finish_btn)));
		click(d.findViewById(R.id.finish_btn));
		waitFor("no rows", () -> list(main).getChildCount() == 0);
		waitFor("the empty title", () -> title(main).equals("还没有任何提醒哦~"));
		assertTrue(st.messages(cook.id).isEmpty());
		waitFor("no badge", () -> main.findViewById(R.id.mesaageCount).getVisibility() == View.GONE);
	}

	@Test
	public void aHundredPageInAsTheUserScrolls() {
		Store st = server.store();
		Store.User cook = user("厨师");
		for (int i = 0; i < 100; i++)
			st.follow(user("粉丝").id, cook.id);
		MainTabActivity main = messages(cook, 10);
		waitFor("the title", () -> title(main).equals("99+条新提醒"));
		assertEquals("99+", text(main.findViewById(R.id.mesaageCount)));
		swipeUp(list(main));
		waitFor("the second page", () -> list(main).getCount() == 20);
	}

	/** A slow drag to the end of the list, then let go. */
	private static void swipeUp(ListView v) {
		// Presses 10 px above the bottom edge, then makes 20 moves 100 ms apart, each 200 px
		// higher, ending 4000 px up at t+2000. The release comes 100 ms later at the same spot, so
		// the list reaches its end with next to no speed.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() - 10, 0));
		for (int i = 1; i <= 20; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, v.getHeight() - 10 - i * 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, x, v.getHeight() - 10 - 4000, 0));
	}

	private static ListView list(MainTabActivity main) {
		return main.findViewById(R.id.fragmsg).findViewById(R.id.messge_list);
	}

	private static String title(MainTabActivity main) {
		return text(main.findViewById(R.id.fragmsg).findViewById(R.id.titletext));
	}

	private static int icon(MainTabActivity main, int row) {
		ImageView v = list(main).getChildAt(row).findViewById(R.id.msg_icon);
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static TextView name(MainTabActivity main, int row) {
		return list(main).getChildAt(row).findViewById(R.id.msg_name);
	}

	/**
	 * Casts, so passing a view that is not a TextView throws ClassCastException.
	 */
	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}


}
