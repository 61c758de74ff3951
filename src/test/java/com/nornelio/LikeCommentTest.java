/*
 * Drives the food page (CuisineSeeActivity) and the screens it opens, the likers grid in
 * FansHandActivity and the comment list in ReviewListActivity, against the test server's Store.
 * Each test first seeds users, a food and any likes or comments straight into the Store. It then
 * logs in or stays logged out, opens the page with open or opening, and clicks views by id. Each
 * screen a click starts is built from the Intent the previous screen recorded, through follow, so
 * its extras arrive as the app sent them. Server-driven text is read through waitFor, and results
 * from a finished child screen are handed to the page by hand with receiveResult.
 */
package com.nornelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornelio.biz.PreferenceBiz;
import com.nornelio.server.Store;
import com.nornelio.ui.CuisineSeeActivity;
import com.nornelio.ui.FansHandActivity;
import com.nornelio.ui.FriendActivity;
import com.nornelio.ui.ReviewListActivity;
import com.nornelio.ui.SetLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** J15-J21: likes, the likers' grid and the comments of a food, from the food's page. */
public class LikeCommentTest extends AppTestBase {

	/**
	 * Counter shared by nick and user so every nickname and email made here is distinct; it is
	 * static and never reset, so it keeps rising from test to test.
	 */
	private static int n;

	/**
	 * Pre-increments n, so with n at 0 the first call returns name + "lc1".
	 */
	private static String nick(String name) {
		return name + "lc" + (++n);
	}

	/** A new user on the server with a unique nickname. */
	private static Store.User user(String name) {
		return server.store().addUser("lc" + (++n) + "@example.com", nick(name), "secret1");
	}

	/**
	 * Every food here has the same name and a generated PNG, so tests tell foods apart by their
	 * Store id only.
	 */
	private static Store.Food food(Store.User cook) {
		return server.store().addFood(cook.id, "麻婆豆腐", TestImages.png());
	}

	/** The food's page as a waterfall card opens it (after the main tabs), once the food has loaded. */
	private static CuisineSeeActivity open(Store.Food f) {
		// A non-empty food_time is the sign that the page's food has loaded; checks made before it
		// would read the empty layout.
		CuisineSeeActivity page = opening(f);
		waitFor("the food", () -> text(page, R.id.food_time).length() > 0);
		return page;
	}

	/** The food's page, its food still on the way. */
	private static CuisineSeeActivity opening(Store.Food f) {
		startApp();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CuisineSeeActivity.class);
		// The page reads the food id, a shop id of 0 and the author's id from these extras.
		intent.putExtra("foodid", f.id);
		intent.putExtra("shopid", 0);
		intent.putExtra("userid", f.userId);
		// setup() takes the page through create, start and resume before it is returned.
		return Robolectric.buildActivity(CuisineSeeActivity.class, intent).setup().get();
	}

	/**
	 * Reads the Intent that from last started, fails unless it targets type, and builds that
	 * screen from the very same Intent so its extras reach it unchanged.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = nextStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static void click(Activity a, int id) {
		click(a.findViewById(id));
	}




	private static int icon(Activity a) {
		// The resource id the like button's current image was made from, which tells like_btn from
		// like_btn_bang.
		return shadowOf(((ImageView) a.findViewById(R.id.cuisione_like_btn)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * True if any of the owner's notifications in the Store has a Type equal to type; the tests
	 * use it to see that an action notified the food's or comment's author.
	 */
	private static boolean hasMessage(Store.User owner, String type) {
		for (Map<String, Object> m : server.store().messages(owner.id))
			if (m.get("Type").equals(type))
				return true;
		return false;
	}

	/** The comment dialog: types the text and sends it. */
	private static void send(String text) {
		// Works on whichever dialog was shown last, so it must come straight after the click that
		// opens the comment dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.comment_edt)).setText(text);
		click(d.findViewById(R.id.comment_btn_ok));
	}

	/** The comment list opened from the food's page, once its rows show. */
	private static ReviewListActivity comments(CuisineSeeActivity page, int count) {
		// Opens the comment list from the page, then waits until exactly count rows are laid out;
		// count must match what the Store holds or the wait never passes.
		click(page, R.id.cuisine_review_list);
		ReviewListActivity list = follow(page, ReviewListActivity.class);
		ListView rows = list.findViewById(R.id.review_list);
		waitFor("the comments", () -> rows.getChildCount() == count);
		return list;
	}

	private static View row(ReviewListActivity list, int i) {
		// getChildAt indexes the rows on screen, not adapter positions; the lists here are short
		// enough that the two agree.
		return ((ListView) list.findViewById(R.id.review_list)).getChildAt(i);
	}

	private static String rowText(ReviewListActivity list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.comment_content)).getText().toString();
	}

	private static List<Map<String, Object>> stored(Store.Food f) {
		// The Store's own record of the food's comments; tests read get(1) as the comment sent
		// after a seeded one, so the list keeps insertion order.
		return server.store().comments(f.id);
	}

	private static String draft() {
		// The comment text the app keeps in preferences between dialogs; the draft test expects it
		// empty once a comment is sent.
		return PreferenceBiz.getInstance().getSaveContext();
	}

	/**
	 * On each click, the count in textView3, the button's image and the Store's like must all flip
	 * together; the cook's Like message is checked after the first click only.
	 */
	@Test
	public void likeAndUnlikeFromTheFoodsPage() {
		Store.User cook = user("厨师");
		Store.Food f = food(cook);
		Store.User me = loggedIn(nick("吃货"));
		CuisineSeeActivity page = open(f);
		assertEquals("0人", text(page, R.id.textView3));

		click(page, R.id.cuisione_like_btn);
		waitFor("the like", () -> text(page, R.id.textView3).equals("1人"));
		assertEquals(R.drawable.like_btn_bang, icon(page));
		assertTrue(server.store().likes(me.id, f.id));
		assertTrue(hasMessage(cook, "Like"));

		click(page, R.id.cuisione_like_btn);
		waitFor("the unlike", () -> text(page, R.id.textView3).equals("0人"));
		assertEquals(R.drawable.like_btn, icon(page));
		assertFalse(server.store().likes(me.id, f.id));
	}

	@Test
	public void theLikersRowWaitsForTheFoodAndARefusedLikeShowsNone() {
		Store.User cook = user("厨师");
		Store.Food f = food(cook);
		loggedIn(nick("吃货"));
		CuisineSeeActivity page = opening(f);
		click(page, R.id.cuisine_like_list);
		waitFor("the food", () -> text(page, R.id.food_time).length() > 0);
		// Null only if nothing was started at all, so the early tap was ignored rather than acted
		// on late.
		assertNull(shadowOf(page).getNextStartedActivity());

		server.store().deleteFood(cook.id, f.id);
		pause();
		click(page, R.id.cuisione_like_btn);
		// The button's tag turning "false" is the only visible sign that the refusal was handled,
		// since the count and icon never change.
		waitFor("the refusal", () -> "false".equals(page.findViewById(R.id.cuisione_like_btn).getTag()));
		assertEquals(R.drawable.like_btn, icon(page));
		assertEquals("0人", text(page, R.id.textView3));
	}

	@Test
	public void likersPageLikesUnlikesOpensAFaceAndHandsTheStateBack() {
		Store.User cook = user("厨师");
		Store.User fan = user("粉丝");
		Store.Food f = food(cook);
		server.store().like(fan.id, f.id);
		Store.User me = loggedIn(nick("吃货"));
		CuisineSeeActivity page = open(f);
		assertEquals("1人", text(page, R.id.textView3));

		click(page, R.id.cuisine_like_list);
		FansHandActivity likers = follow(page, FansHandActivity.class);
		GridView grid = likers.findViewById(R.id.fans_hand_grid);
		waitFor("the likers", () -> grid.getAdapter().getCount() == 1);

		click(likers, R.id.title_icon_right);
		waitFor("my face", () -> grid.getAdapter().getCount() == 2);
		assertTrue(server.store().likes(me.id, f.id));
		click(likers, R.id.title_icon_right);
		waitFor("my face gone", () -> grid.getAdapter().getCount() == 1);
		assertFalse(server.store().likes(me.id, f.id));
		click(likers, R.id.title_icon_right);
		waitFor("my face again", () -> grid.getAdapter().getCount() == 2);

		pause();
		// Position 0 has to be the fan for the id check below, so my face is placed after the
		// likers already there.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent friend = nextStarted(likers);
		assertEquals(FriendActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals(fan.id, friend.getIntExtra("userid", 0));

		click(likers, R.id.title_icon_left);
		// Robolectric does not pass results between separately built activities, so the likers
		// screen's result code and Intent are handed to the page by hand.
		shadowOf(page).receiveResult(likers.getIntent(), shadowOf(likers).getResultCode(),
				shadowOf(likers).getResultIntent());
		assertEquals("2人", text(page, R.id.textView3));
		assertEquals(R.drawable.like_btn_bang, icon(page));
	}

	@Test
	public void likingYourOwnFoodSaysSoOnBothPages() {
		Store.User me = loggedIn(nick("厨师"));
		Store.Food f = food(me);
		server.store().like(user("粉丝").id, f.id);
		CuisineSeeActivity page = open(f);

		click(page, R.id.cuisione_like_btn);
		assertEquals("这是您自己的分享哦~", ShadowToast.getTextOfLatestToast());
		click(page, R.id.cuisine_like_list);
		FansHandActivity likers = follow(page, FansHandActivity.class);
		// Cleared so the next check can only pass if the likers screen raised its own toast.
		ShadowToast.reset();
		click(likers, R.id.title_icon_right);
		assertEquals("这是您自己的分享哦~", ShadowToast.getTextOfLatestToast());
		assertFalse(server.store().likes(me.id, f.id));
		assertEquals("1人", text(page, R.id.textView3));
	}

	@Test
	public void aLikeWhileLoggedOutOpensTheLoginOnBothPages() {
		Store.Food f = food(user("厨师"));
		server.store().like(user("粉丝").id, f.id);
		CuisineSeeActivity page = open(f);

		click(page, R.id.cuisione_like_btn);
		assertEquals(SetLoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		click(page, R.id.cuisine_like_list);
		FansHandActivity likers = follow(page, FansHandActivity.class);
		click(likers, R.id.title_icon_right);
		assertEquals(SetLoginActivity.class.getName(), nextStarted(likers).getComponent().getClassName());
		assertEquals("1人", text(page, R.id.textView3));
	}

	@Test
	public void commentsMarkTheAuthorHighlightAMentionAndOpenAFace() {
		Store.User cook = user("厨师");
		Store.User fan = user("粉丝");
		Store.Food f = food(cook);
		server.store().addComment(fan.id, f.id, "@" + cook.nickName + " 好吃");
		server.store().addComment(cook.id, f.id, "谢谢");
		CuisineSeeActivity page = open(f);
		assertEquals("2条", text(page, R.id.textView4));

		ReviewListActivity list = comments(page, 2);
		assertEquals("2条评论", text(list, R.id.titletext));
		TextView fanName = row(list, 0).findViewById(R.id.comment_name);
		TextView cookName = row(list, 1).findViewById(R.id.comment_name);
		assertEquals(fan.nickName, fanName.getText().toString());
		assertEquals(list.getResources().getColor(R.color.nat_oreger), fanName.getCurrentTextColor());
		assertEquals(list.getResources().getColor(R.color.blue), cookName.getCurrentTextColor());
		Spanned content = (Spanned) ((TextView) row(list, 0).findViewById(R.id.comment_content)).getText();
		ForegroundColorSpan[] spans = content.getSpans(0, content.length(), ForegroundColorSpan.class);
		// The first span must cover exactly "@" plus the nickname, not the text after it.
		assertEquals("@" + cook.nickName, content.subSequence(content.getSpanStart(spans[0]),
				content.getSpanEnd(spans[0])).toString());
		// The two characters searched are that whole comment, so zero spans means it has no
		// coloured part.
		assertEquals(0, ((Spanned) ((TextView) row(list, 1).findViewById(R.id.comment_content)).getText())
				.getSpans(0, 2, ForegroundColorSpan.class).length);

		click(row(list, 0).findViewById(R.id.comment_icon));
		Intent friend = nextStarted(list);
		assertEquals(FriendActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals(fan.id, friend.getIntExtra("userid", 0));
	}

	@Test
	public void commentFromTheFoodsPageKeepsTheDraftUntilSent() {
		Store.User cook = user("厨师");
		Store.Food f = food(cook);
		loggedIn(nick("吃货"));
		CuisineSeeActivity page = open(f);

		click(page, R.id.cuisine_btn_comment);
		pause();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.comment_edt)).setText("看起来很好吃");
		// Cancelled rather than sent, so the text can only come back through the saved draft.
		ShadowDialog.getLatestDialog().cancel();
		click(page, R.id.cuisine_btn_comment);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("看起来很好吃", ((EditText) d.findViewById(R.id.comment_edt)).getText().toString());
		click(d.findViewById(R.id.comment_btn_ok));

		waitFor("the new count", () -> text(page, R.id.textView4).equals("1条"));
		assertEquals("看起来很好吃", stored(f).get(0).get("Message"));
		assertEquals("", draft());
		assertTrue(hasMessage(cook, "Comment"));
	}

	@Test
	public void anEmptyCommentIsRefusedWithItsMessage() {
		Store.User fan = user("粉丝");
		Store.Food f = food(user("厨师"));
		server.store().addComment(fan.id, f.id, "第一");
		loggedIn(nick("吃货"));
		CuisineSeeActivity page = open(f);

		click(page, R.id.cuisine_btn_comment);
		send("");
		assertEquals("说两句吧~", ShadowToast.getTextOfLatestToast());

		ReviewListActivity list = comments(page, 1);
		ShadowToast.reset();
		click(list, R.id.title_icon_right);
		send("   ");
		assertEquals("说两句吧~", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		pause();
		ListView rows = list.findViewById(R.id.review_list);
		rows.performItemClick(row(list, 0), 0, 0);
		// A row tap opens the dialog filled with only the author's mention (the reply test checks
		// this), so sending it unchanged shows that a bare mention counts as empty.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.comment_btn_ok));
		assertEquals("说两句吧~", ShadowToast.getTextOfLatestToast());
		assertEquals(1, stored(f).size());
	}

	@Test
	public void commentFromTheListShowsItAndItsCountOnTheFoodsPage() {
		Store.Food f = food(user("厨师"));
		server.store().addComment(user("粉丝").id, f.id, "第一");
		Store.User me = loggedIn(nick("吃货"));
		CuisineSeeActivity page = open(f);
		ReviewListActivity list = comments(page, 1);

		click(list, R.id.title_icon_right);
		send("味道不错");
		waitFor("my comment", () -> text(list, R.id.titletext).equals("2条评论"));
		waitFor("its row", () -> ((ListView) list.findViewById(R.id.review_list)).getChildCount() == 2);
		assertEquals("味道不错", rowText(list, 1));
		assertEquals(me.nickName, ((TextView) row(list, 1).findViewById(R.id.comment_name)).getText().toString());
		assertEquals("味道不错", stored(f).get(1).get("Message"));

		click(list, R.id.title_icon_left);
		shadowOf(page).receiveResult(list.getIntent(), shadowOf(list).getResultCode(),
				shadowOf(list).getResultIntent());
		assertEquals("2条", text(page, R.id.textView4));
	}

	@Test
	public void replyToACommentWithItsAuthorsName() {
		Store.User fan = user("粉丝");
		Store.Food f = food(user("厨师"));
		server.store().addComment(fan.id, f.id, "第一");
		loggedIn(nick("吃货"));
		ReviewListActivity list = comments(open(f), 1);

		pause();
		((ListView) list.findViewById(R.id.review_list)).performItemClick(row(list, 0), 0, 0);
		EditText edt = ShadowDialog.getLatestDialog().findViewById(R.id.comment_edt);
		assertEquals("@" + fan.nickName + " ", edt.getText().toString());
		send("@" + fan.nickName + " 同意");
		waitFor("the reply", () -> text(list, R.id.titletext).equals("2条评论"));
		assertEquals("@" + fan.nickName + " 同意", stored(f).get(1).get("Message"));
		assertTrue(hasMessage(fan, "Reply"));
	}

	@Test
	public void deleteMyComment() {
		Store.User fan = user("粉丝");
		Store.Food f = food(user("厨师"));
		Store.User me = loggedIn(nick("吃货"));
		server.store().addComment(me.id, f.id, "我的");
		server.store().addComment(fan.id, f.id, "第一");
		ReviewListActivity list = comments(open(f), 2);

		pause();
		((ListView) list.findViewById(R.id.review_list)).performItemClick(row(list, 0), 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("删除评论", ((TextView) d.findViewById(R.id.finish_btn)).getText().toString());
		click(d.findViewById(R.id.finish_btn));
		waitFor("the row gone", () -> text(list, R.id.titletext).equals("1条评论"));
		assertEquals("第一", rowText(list, 0));
		// The Store has its own wait, since nothing here makes the server delete finish before the
		// row disappears.
		waitFor("the comment deleted", () -> stored(f).size() == 1);
		assertEquals("第一", stored(f).get(0).get("Message"));
	}
}
