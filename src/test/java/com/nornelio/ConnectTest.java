package com.nornelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.entity.Connect;
import com.nornelio.server.Store;
import com.nornelio.service.ShareThread;
import com.nornelio.ui.CuisineSeeActivity;
import com.nornelio.ui.MainTabActivity;
import com.nornelio.ui.SetInfoActivity;
import com.nornelio.ui.SetLoginActivity;
import com.nornelio.ui.SetPerpeoActivity;
import com.nornelio.ui.SetRegisterActivity;
import com.nornelio.ui.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.FakeActivityHost;
import oauth.SignInActivity;

/** J4 third-party sign-in, J5 its sign-up, J22 sharing a food out. */
public class ConnectTest extends AppTestBase {

	/**
	 * Shared by every test here and raised by each one, so no two tests reuse a name.
	 */
	private static int n;

	/** Back on the main tabs (they resume), the settings tab's logout. */
	private static void logOut(MainTabActivity main) {
		Instrumentation i = ShadowInstrumentation.getInstrumentation();
		// The pause and resume make the tabs refresh their logged-in state, as they would when a
		// user returns to them.
		i.callActivityOnPause(main);
		i.callActivityOnResume(main);
		click(main.findViewById(R.id.btn_set));
		click(main.findViewById(R.id.set_login_btn));
		// Logging out asks for confirmation, so the dialog's button completes it.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.finish_btn));
		assertFalse(loggedInTabs(main));
	}

	/** Taps a platform button, signs in as name on the page it opens and hands the answer back. */
	private static void signIn(Activity screen, int button, String name) {
		click(screen.findViewById(button));
		Intent toPage = nextStarted(screen);
		SignInActivity page = open(SignInActivity.class, toPage);
		type(page, android.R.id.edit, name);
		// Clicked directly without pause, because the page is new and has no earlier click to wait
		// out; it finishes at once with its result.
		page.findViewById(android.R.id.button1).performClick();
		assertTrue(page.isFinishing());
		shadowOf(screen).receiveResult(toPage, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	@Test
	public void aNewAccountSignsUpAndThenLogsStraightIn() {
		String account = "weibo" + (++n), nick = "微博客" + n;
		MainTabActivity main = startApp();
		SetLoginActivity login = loginScreen(main);
		signIn(login, R.id.xina_log, account);
		// An account with no binding goes to the sign-up screen and closes the login screen, but
		// leaves the user logged out.
		SetInfoActivity info = open(SetInfoActivity.class, nextStarted(login));
		assertTrue(login.isFinishing());
		assertFalse(loggedInTabs(main));
		type(info, R.id.edt_login_nickname, nick);
		type(info, R.id.edt_login_email, "connect" + n + "@example.com");
		click(info.findViewById(R.id.btn_info_finish));
		SetPerpeoActivity profile = open(SetPerpeoActivity.class, nextStarted(info));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing());
		assertTrue(loggedInTabs(main));
		waitFor("the profile form", () -> profile.findViewById(R.id.save_user_info).isEnabled());
		assertEquals(nick, text(profile, R.id.edt_user_name));
		waitFor("the saved user", () -> nick.equals(PreferenceBiz.getInstance().getPreferences().getNickName()));

		// Kept to check that the later login reaches this same account and does not create
		// another.
		Integer signedUp = GlobalContext.user.getUserId();

		// log out, then the same account from the register screen logs straight in
		logOut(main);
		login = loginScreen(main);
		click(login.findViewById(R.id.title_icon_right));
		SetRegisterActivity register = open(SetRegisterActivity.class, nextStarted(login));
		signIn(register, R.id.xina_res, account);
		waitFor("the login", register::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(loggedInTabs(main));
		// The saved user is the one from sign-up, which shows the bound account logged in rather
		// than registering again.
		assertEquals(signedUp, PreferenceBiz.getInstance().getPreferences().getUserId());
		// A fresh start reads the saved user, so the login outlives the screen that made it.
		main = startApp();
		assertTrue(loggedInTabs(main));

		// an account is a platform and an openid: the same name on QZone is another account
		logOut(main);
		login = loginScreen(main);
		signIn(login, R.id.qqzone_log, account);
		assertEquals(SetInfoActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void signUpChecksAndRefusalsAreShown() {
		String account = "tx" + (++n);
		Store.User taken = server.store().addUser("taken" + n + "@example.com", "已有" + n, "secret1");
		MainTabActivity main = startApp();
		SetLoginActivity login = loginScreen(main);
		signIn(login, R.id.weibo_log, account);
		Intent toInfo = nextStarted(login);
		SetInfoActivity info = open(SetInfoActivity.class, toInfo);
		// longNick has eleven characters, one over the message's limit of ten, and the cases list
		// it among the server's refusals.
		String ok = "ok" + n + "@example.com", longNick = "一二三四五六七八九十一";
		String[][] cases = {
				// the screen's checks
				{ "", ok, "请输入昵称" }, { "坏 名", ok, "昵称只能包含中英文、数字和下划线" },
				{ "a", ok, "昵称不能超过20个字母或是10个中文字" }, { "新号" + n, "", "请输入邮箱" },
				{ "新号" + n, "bad@", "邮箱格式错误" },
				// the server's refusals
				{ longNick, ok, "昵称不能超过20个字母或是10个中文字" }, { taken.nickName, ok, "昵称已存在" },
				{ "新号" + n, taken.email, "邮箱已存在" } };
		for (String[] c : cases) {
			// Two cases expect the same nickname-length message, so clearing the toasts keeps an
			// earlier toast from satisfying a later wait.
			ShadowToast.reset();
			type(info, R.id.edt_login_nickname, c[0]);
			type(info, R.id.edt_login_email, c[1]);
			click(info.findViewById(R.id.btn_info_finish));
			waitFor("the toast " + c[2], () -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		// meanwhile the account was registered elsewhere
		Connect connect = (Connect) toInfo.getSerializableExtra("connect");
		// Binding this openid to another user makes the next sign-up attempt collide with an
		// existing account.
		server.store().bind(taken.id, "TxWeibo", connect.getOpenid(), "", "", "");
		type(info, R.id.edt_login_nickname, "新号" + n);
		type(info, R.id.edt_login_email, ok);
		click(info.findViewById(R.id.btn_info_finish));
		waitFor("the toast", () -> "账号已经注册了".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the screen stays open and nobody is logged in.
		assertFalse(info.isFinishing());
		assertFalse(loggedInTabs(main));
	}

	/** The food page as a waterfall card opens it, once its food has loaded. */
	private static CuisineSeeActivity foodPage(Store.Food food) {
		// Built like a waterfall card's intent, with shop id 0 for a food with no shop.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CuisineSeeActivity.class);
		intent.putExtra("foodid", food.id);
		intent.putExtra("shopid", 0);
		intent.putExtra("userid", food.userId);
		CuisineSeeActivity page = Robolectric.buildActivity(CuisineSeeActivity.class, intent).setup().get();
		// The details screen fills the static photo list once the food has loaded, one entry per
		// photo.
		waitFor("the food", () -> CuisineSeeActivity.photoList.size() == food.photos.size());
		return page;
	}

	/** The share edit page that OnekeyShare opened from the given screen. */
	private static Activity editPage(Activity from) {
		Activity page = open(FakeActivityHost.class, nextStarted(from));
		assertTrue(page.findViewById(R.id.share_foo).isShown());
		return page;
	}

	@Test
	public void aFoodIsSharedOutThroughTheEditPage() {
		Store.User author = loggedIn("分享者" + (++n));
		Store.Food food = server.store().addFood(author.id, "<b>红烧肉</b>", TestImages.png(), TestImages.png());
		String link = "http://share.example/u" + author.id + "/food/detail/" + food.id;
		// Saving a second user makes the viewer someone other than the author, so the right title
		// button shares at once instead of opening the author's menu.
		loggedIn("看客" + n);
		startApp();
		CuisineSeeActivity page = foodPage(food);
		click(page.findViewById(R.id.title_icon_right));
		ShareActivity share = open(ShareActivity.class, nextStarted(page));
		// The share screen only opens the edit page and then finishes.
		assertTrue(share.isFinishing());
		Activity edit = editPage(share);
		// The bold tags are gone from the prefilled text, and the link is the author's food page.
		assertEquals("味客厨房♥分享给小伙伴们：  红烧肉 ", text(edit, R.id.food_cont));
		assertEquals(link, text(edit, R.id.wang_zhi));
		LinearLayout gallery = (LinearLayout) edit.findViewById(R.id.mygallery);
		assertEquals(2, gallery.getChildCount());
		// Tapping the second image marks it, and the post below must carry that photo's URL.
		click(gallery.getChildAt(1).findViewById(R.id.itemImgImageInfo));
		assertTrue(gallery.getChildAt(1).findViewById(R.id.itemImgImageInfotag).isShown());

		// A text of spaces only is refused with a toast and the page stays open.
		type(edit, R.id.food_cont, "  ");
		click(edit.findViewById(R.id.share_foo));
		assertEquals("说两句吧~", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		type(edit, R.id.food_cont, "真香");
		click(edit.findViewById(R.id.share_foo));
		assertTrue(edit.isFinishing());
		String posted = ShadowLog.getLogsForTag("ShareSDK").get(0).msg;
		assertTrue(posted, posted.contains("posted to SinaWeibo"));
		assertTrue(posted, posted.contains("真香 " + link + "（分享自 @示例账号）"));
		assertTrue(posted, posted.contains(CuisineSeeActivity.photoList.get(1)));

		// ShareThread opens the same page from a worker thread
		new ShareThread(page).execute(link, CuisineSeeActivity.img);
		edit = editPage(page);
		assertEquals("吖米美食分享    ", text(edit, R.id.food_cont));
		click(edit.findViewById(R.id.share_foo));
		assertEquals(2, ShadowLog.getLogsForTag("ShareSDK").size());
	}

	@Test
	public void theAuthorSharesFromTheMoreMenu() {
		Store.User author = loggedIn("作者" + (++n));
		Store.Food food = server.store().addFood(author.id, "自己的", TestImages.png());
		startApp();
		CuisineSeeActivity page = foodPage(food);
		click(page.findViewById(R.id.title_icon_right));
		// For the author, the right title button opens a menu, and its share entry starts the
		// share screen.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.delmore));
		Intent toShare = nextStarted(page);
		// The share screen gets the food's content without its tags.
		assertEquals("自己的", toShare.getStringExtra("context"));
		editPage(open(ShareActivity.class, toShare));
	}
}
