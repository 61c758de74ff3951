/*
 * Checks the profile screens: the me tab of MainTabActivity for the logged-in user, FriendActivity
 * for anyone else, follow and unfollow, paging of a user's shares and likes, and the following and
 * fans lists in AttenActivity. Data is seeded straight into the Store. A profile is checked by
 * waiting until the text of its content view contains a run of newline-joined labels. open builds
 * a new FriendActivity each time, so counts are read from the Store as it is then. find walks the
 * view tree for a card's view by id and tag.
 */
package com.nornelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.server.Store;
import com.nornelio.ui.AttenActivity;
import com.nornelio.ui.FriendActivity;
import com.nornelio.ui.MainTabActivity;
import com.nornelio.ui.SetLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J23-J30: profiles, a user's shares and likes, follow and unfollow, the following and fans lists. */
public class PeopleTest extends AppTestBase {

	@Test
	public void meTabShowsMyProfileMySharesAndMyLikes() {
		Store st = server.store();
		Store.User me = loggedIn("我的主页");
		Store.User cook = st.addUser("people1@example.com", "邻居厨子", "secret1");
		st.addFood(me.id, "我做的红烧肉", TestImages.png());
		st.like(me.id, st.addFood(cook.id, "邻居的酸菜鱼", TestImages.png()).id);

		MainTabActivity main = startApp();
		click(main.findViewById(R.id.btn_me));
		View tab = main.findViewById(R.id.fragme);
		waitFor("my shares", () -> texts(tab).contains("我做的红烧肉"));
		assertTrue(texts(tab).contains("我的主页\n关注0\n粉丝0\n分享 1\n喜欢 1\n"));
		assertFalse(texts(tab).contains("邻居的酸菜鱼"));

		click(tab.findViewById(R.id.btn_new_jia));
		waitFor("my likes", () -> texts(tab).contains("邻居的酸菜鱼"));
		assertEquals("fragnew_jia", ((TabHost) tab.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertTrue(texts(tab).contains("邻居厨子"));
	}

	@Test
	public void meTabLoggedOutOpensTheLoginScreen() {
		MainTabActivity main = startApp();
		click(main.findViewById(R.id.btn_me));
		assertEquals(SetLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void profileFromACardThenFollowAndUnfollowChangeItsCounts() {
		Store st = server.store();
		Store.User me = loggedIn("围观群众");
		Store.User cook = st.addUser("people2@example.com", "川菜大厨", "secret1");
		cook.city = "广东 深圳";
		cook.birthday = "1987-05-01 00:00:00";
		cook.constellation = "leo";
		cook.gender = "f";
		cook.avatar = st.addImage(TestImages.png()).key;
		st.addFood(cook.id, "大厨的回锅肉", TestImages.png());

		MainTabActivity main = startApp();
		View home = main.findViewById(R.id.fraghome);
		waitFor("the cook's card", () -> texts(home).contains("大厨的回锅肉"));
		// The user_conn view tagged with the cook's id on the home tab; the Intent its click
		// starts is reused to open the profile again.
		click(find(home, R.id.user_conn, cook.id));
		Intent toCook = nextStarted(main);

		FriendActivity profile = open(toCook, "川菜大厨\n来自广东深圳 85后狮子座 女生\n关注0\n粉丝0\n关注\n分享 1\n喜欢 0\n");
		View root = profile.findViewById(android.R.id.content);
		waitFor("the cook's shares", () -> texts(root).contains("大厨的回锅肉"));
		ImageView avatar = (ImageView) profile.findViewById(R.id.user_hand);
		// A TransitionDrawable in the avatar marks that the stored avatar image has been set.
		waitFor("the avatar", () -> avatar.getDrawable() instanceof TransitionDrawable);

		Button follow = (Button) profile.findViewById(R.id.addfans);
		click(follow);
		// Enabled again together with the new label means the request has finished.
		waitFor("following", () -> follow.getText().toString().equals("取消关注") && follow.isEnabled());
		assertEquals("Follow", st.messages(cook.id).get(0).get("Type"));
		assertEquals(me.id, st.messages(cook.id).get(0).get("FromUserId"));

		FriendActivity again = open(toCook, "关注0\n粉丝1\n取消关注\n");
		click(main.findViewById(R.id.btn_me));
		waitFor("my following count", () -> texts(main.findViewById(R.id.fragme)).contains("关注1\n粉丝0\n"));

		Button unfollow = (Button) again.findViewById(R.id.addfans);
		click(unfollow);
		waitFor("not following", () -> unfollow.getText().toString().equals("关注") && unfollow.isEnabled());
		open(toCook, "关注0\n粉丝0\n关注\n");
	}

	@Test
	public void followWithAnExpiredTokenLogsOut() {
		Store st = server.store();
		loggedIn("过期用户");
		Store.User cook = st.addUser("people3@example.com", "过期的厨子", "secret1");
		MainTabActivity main = startApp();
		GlobalContext.user.setToKen("expired");
		Intent toCook = new Intent().putExtra("userid", cook.id);
		FriendActivity profile = open(toCook, "过期的厨子\n");
		click(profile.findViewById(R.id.addfans));
		waitFor("logged out", () -> GlobalContext.user.getUserId() == 0);
		assertTrue(st.followersOf(cook.id).isEmpty());
		click(main.findViewById(R.id.btn_me));
		assertEquals(SetLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void aUsersSharesAndLikesPageAsTheUserScrolls() {
		Store st = server.store();
		Store.User cook = st.addUser("people4@example.com", "多产厨子", "secret1");
		Store.User other = st.addUser("people5@example.com", "另一位", "secret1");
		for (int i = 1; i <= 12; i++) {
			st.addFood(cook.id, String.format("分享%02d号", i), TestImages.png());
			st.like(cook.id, st.addFood(other.id, String.format("喜欢%02d号", i), TestImages.png()).id);
		}
		startApp();
		FriendActivity profile = open(new Intent().putExtra("userid", cook.id), "分享 12\n喜欢 12\n");

		View shares = profile.findViewById(R.id.fraghot_jia);
		waitFor("the newest shares", () -> texts(shares).contains("分享03号"));
		assertTrue(texts(shares).contains("分享12号"));
		// Integer.MAX_VALUE scrolls as far as the grid goes, to its end.
		shares.findViewById(R.id.staggeredGridView1).scrollTo(0, Integer.MAX_VALUE);
		waitFor("the oldest shares", () -> texts(shares).contains("分享01号") && texts(shares).contains("分享02号"));

		click(profile.findViewById(R.id.btn_new_jia));
		View likes = profile.findViewById(R.id.fragnew_jia);
		waitFor("the latest likes", () -> texts(likes).contains("喜欢03号"));
		assertFalse(texts(likes).contains("喜欢02号"));
		likes.findViewById(R.id.staggeredGridView1).scrollTo(0, Integer.MAX_VALUE);
		waitFor("the earliest likes", () -> texts(likes).contains("喜欢01号") && texts(likes).contains("喜欢02号"));
	}

	@Test
	public void followingAndFansListsOpenTheProfileOfAFace() {
		Store st = server.store();
		Store.User me = loggedIn("社交达人");
		Store.User idol = st.addUser("people6@example.com", "我关注的", "secret1");
		Store.User fan = st.addUser("people7@example.com", "关注我的", "secret1");
		st.follow(me.id, idol.id);
		st.follow(fan.id, me.id);

		MainTabActivity main = startApp();
		click(main.findViewById(R.id.btn_me));
		View tab = main.findViewById(R.id.fragme);
		waitFor("my counts", () -> texts(tab).contains("关注1\n粉丝1\n"));
		click(tab.findViewById(R.id.me_atten_btn));
		AttenActivity lists = Robolectric.buildActivity(AttenActivity.class, nextStarted(main)).setup().get();
		TabHost tabs = (TabHost) lists.findViewById(android.R.id.tabhost);
		assertEquals("frag_atten", tabs.getCurrentTabTag());
		assertEquals(idol.id, tapFace(lists, R.id.frag_atten));

		click(lists.findViewById(R.id.btn_fans_tab));
		assertEquals("frag_fans", tabs.getCurrentTabTag());
		assertEquals(fan.id, tapFace(lists, R.id.frag_fans));
	}

	/** Taps the only face of that list; the user id of the profile it opens. */
	private static int tapFace(Activity lists, int list) {
		GridView grid = (GridView) lists.findViewById(list).findViewById(R.id.fans_hand_grid);
		waitFor("a face", () -> grid.getCount() == 1);
		pause();
		shadowOf(grid).performItemClick(0);
		Intent intent = nextStarted(lists);
		assertEquals(FriendActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getIntExtra("userid", 0);
	}

	/** A profile screen, once it shows the texts given. */
	private static FriendActivity open(Intent intent, String shows) {
		FriendActivity profile = Robolectric.buildActivity(FriendActivity.class, intent).setup().get();
		View root = profile.findViewById(android.R.id.content);
		waitFor(shows, () -> texts(root).contains(shows));
		return profile;
	}



	/**
	 * Depth-first, parent before children: returns the first view whose id equals id and whose tag
	 * equals tag, or null if none does. tag must be non-null, and only ViewGroups are searched
	 * below.
	 */
	private static View find(View v, int id, Object tag) {
		if (v.getId() == id && tag.equals(v.getTag()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), id, tag);
			if (r != null)
				return r;
		}
		return null;
	}
}
