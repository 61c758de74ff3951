/*
 * Exercises the settings tab's screens under Robolectric. Each test logs a user in, or not, and
 * reaches a screen through setting, which clicks the tab, then the button, and builds the screen
 * that was started. Results from pickers and sign-in pages are handed back by hand with
 * receiveResult. Outcomes are read from toasts, view texts and the server's store objects, which
 * the app's requests change in place. Image checks compare the centre pixel of the bitmap an
 * ImageView shows.
 */
package com.nornelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.server.Store;
import com.nornelio.ui.MainTabActivity;
import com.nornelio.ui.SetBangActivity;
import com.nornelio.ui.SetFeedbackActivity;
import com.nornelio.ui.SetHandActivity;
import com.nornelio.ui.SetLoginActivity;
import com.nornelio.ui.SetPwdActivity;
import com.nornelio.ui.SetUserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import oauth.SignInActivity;

/** The settings tab: J45 avatar, J47/J48 bind and unbind, J49 password, J50 e-mail notices, J51 feedback. */
public class SettingsTest extends AppTestBase {





	/** The screen that the settings tab's button opens. */
	private static <T extends Activity> T setting(MainTabActivity main, int button, Class<T> cls) {
		// The tab is clicked first so its buttons are shown; the next started Intent must then
		// name cls.
		click(main.findViewById(R.id.btn_set));
		click(main.findViewById(button));
		Intent intent = nextStarted(main);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The bitmap an ImageView shows, through a fade-in if there is one. */
	private static Bitmap shown(ImageView view) {
		Drawable d = view.getDrawable();
		if (d instanceof TransitionDrawable)
			d = ((TransitionDrawable) d).getDrawable(1);
		// Any other drawable gives null, so shows stays false until a bitmap is set.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static boolean shows(ImageView view, int colour) {
		Bitmap b = shown(view);
		// Only the centre pixel is compared, which suffices for a bitmap filled with one colour;
		// the 180 by 180 crop is read at (90, 90).
		return b != null && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == colour;
	}

	@Test
	public void eachSettingNeedsALogin() {
		MainTabActivity main = startApp();
		click(main.findViewById(R.id.btn_set));
		for (int id : new int[] { R.id.set_hand_han, R.id.set_bang_han, R.id.set_pwd_han, R.id.set_user_han,
				R.id.set_feedback_han }) {
			// Toasts are cleared first so each button's own toast is checked, not the one before
			// it.
			ShadowToast.reset();
			click(main.findViewById(id));
			assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
			// No screen may start for a logged-out user.
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void pickedAndCroppedAvatarIsUploadedAndShown() {
		Store.User user = loggedIn("换头像");
		MainTabActivity main = startApp();
		SetHandActivity hand = setting(main, R.id.set_hand_han, SetHandActivity.class);
		View button = hand.findViewById(R.id.btnonhand);
		// The button stays disabled until the screen is ready, and again while an upload runs.
		waitFor("the avatar screen", button::isEnabled);

		click(button);
		Intent pick = nextStarted(hand);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick asks for a crop; the cropped image comes back as a Bitmap in the data extra.
		assertEquals("true", pick.getStringExtra("crop"));
		Bitmap cropped = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
		int colour = Color.rgb(30, 160, 90);
		cropped.eraseColor(colour);
		shadowOf(hand).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The title shows the uploading text at once, before the request ends.
		assertEquals("上传中...", text(hand, R.id.titletext));
		waitFor("the upload", button::isEnabled);
		assertEquals("头像", text(hand, R.id.titletext));
		// The expected URL is the store's URL for the uploaded image with s_ replaced by 180_180_;
		// the global user, the preferences and the screen must all hold it.
		String url = server.store().imageUrl(user.avatar).replace("s_", "180_180_");
		assertTrue(url.startsWith("http"));
		assertEquals(url, GlobalContext.user.getAvatar());
		assertEquals(url, PreferenceBiz.getInstance().getPreferences().getAvatar());
		assertTrue(shows((ImageView) hand.findViewById(R.id.img_user_hand), colour));

		// the new avatar on the screen opened again and on the Me tab
		SetHandActivity again = setting(main, R.id.set_hand_han, SetHandActivity.class);
		ImageView image = (ImageView) again.findViewById(R.id.img_user_hand);
		waitFor("the avatar loaded", () -> shows(image, colour));
		click(main.findViewById(R.id.btn_me));
		ImageView me = (ImageView) main.findViewById(R.id.user_hand);
		waitFor("the avatar on the Me tab", () -> shows(me, colour));
	}

	@Test
	public void aFailedUploadSaysSoAndKeepsTheScreenUsable() {
		Store.User user = loggedIn("传不上");
		SetHandActivity hand = setting(startApp(), R.id.set_hand_han, SetHandActivity.class);
		View button = hand.findViewById(R.id.btnonhand);
		waitFor("the avatar screen", button::isEnabled);
		click(button);
		Intent pick = nextStarted(hand);
		String api = System.getProperty("api.server");
		// The previous address is saved and restored in finally, so later tests reach the server
		// again.
		System.setProperty("api.server", "http://127.0.0.1:1");
		try {
			shadowOf(hand).receiveResult(pick, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888)));
			waitFor("the failed upload", button::isEnabled);
		} finally {
			System.setProperty("api.server", api);
		}
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals("头像", text(hand, R.id.titletext));
		// The store's avatar stays empty after the failure.
		assertEquals("", user.avatar);
	}

	/**
	 * Runs the sign-in page with the account typed, confirms it, and hands its result to bang;
	 * returns the request Intent.
	 */
	private static Intent signIn(SetBangActivity bang, int button, String account) {
		click(bang.findViewById(button));
		Intent request = nextStarted(bang);
		SignInActivity page = Robolectric.buildActivity(SignInActivity.class, request).setup().get();
		type(page, android.R.id.edit, account);
		click(page.findViewById(android.R.id.button1));
		assertTrue(page.isFinishing());
		shadowOf(bang).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		return request;
	}

	private static SetBangActivity bindScreen(MainTabActivity main) {
		SetBangActivity bang = setting(main, R.id.set_bang_han, SetBangActivity.class);
		// The bind button is enabled once the screen has loaded the bound accounts.
		waitFor("the bound accounts", () -> bang.findViewById(R.id.share_other_xinlan).isEnabled());
		return bang;
	}

	@Test
	public void bindThreeAccountsThenUnbindOne() {
		Store.User user = loggedIn("绑定者");
		MainTabActivity main = startApp();
		SetBangActivity bang = bindScreen(main);
		assertEquals("分享绑定", text(bang, R.id.titletext));
		assertEquals("未绑定", text(bang, R.id.share_xinlan_txt));

		// Account names carry the user's id, so the same name stays tied to this user for the
		// later refusal.
		signIn(bang, R.id.share_other_xinlan, "weibo-" + user.id);
		waitFor("Sina Weibo bound", () -> text(bang, R.id.share_xinlan_txt).equals("已绑定"));
		signIn(bang, R.id.share_other_qqwei, "tx-" + user.id);
		waitFor("Tencent Weibo bound", () -> text(bang, R.id.share_qqwei_txt).equals("已绑定"));
		signIn(bang, R.id.share_other_qqzone, "qq-" + user.id);
		waitFor("QZone bound", () -> text(bang, R.id.share_qqzone_txt).equals("已绑定"));
		assertEquals(3, server.store().binds(user.id).size());

		// the screen opened again shows them; unbinding Sina Weibo is asked first
		SetBangActivity again = bindScreen(main);
		waitFor("the bound accounts shown", () -> text(again, R.id.share_qqzone_txt).equals("已绑定"));
		assertEquals("已绑定", text(again, R.id.share_xinlan_txt));
		assertEquals("已绑定", text(again, R.id.share_qqwei_txt));
		click(again.findViewById(R.id.share_other_xinlan));
		// Unbinding asks first; confirming updates the label at once, while the store's change is
		// awaited.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.finish_btn));
		assertEquals("未绑定", text(again, R.id.share_xinlan_txt));
		waitFor("the unbind", () -> server.store().binds(user.id).size() == 2);
		for (Store.Connect c : server.store().binds(user.id))
			assertFalse(c.source.equals("SinaWeibo"));

		// an account bound to another user is refused
		loggedIn("后来者");
		SetBangActivity other = bindScreen(startApp());
		// The first user's account name is used again by another user, and the server refuses it.
		signIn(other, R.id.share_other_qqzone, "qq-" + user.id);
		waitForToast("账号已经注册了");
		assertEquals("未绑定", text(other, R.id.share_qqzone_txt));
	}

	@Test
	public void changedPasswordLogsIn() {
		Store.User user = loggedIn("改密码");
		MainTabActivity main = startApp();
		SetPwdActivity pwd = setting(main, R.id.set_pwd_han, SetPwdActivity.class);
		type(pwd, R.id.edt_user_oldpwd, "wrong11");
		type(pwd, R.id.edt_user_newpwd, "newpass2");
		click(pwd.findViewById(R.id.btn_password_save));
		waitForToast("密码错误");
		// After a wrong old password the button is enabled again and the screen stays open.
		assertTrue(pwd.findViewById(R.id.btn_password_save).isEnabled());
		assertFalse(pwd.isFinishing());

		// secret1 is the logged-in user's password, as the check on user.password in the next test
		// also expects.
		type(pwd, R.id.edt_user_oldpwd, "secret1");
		click(pwd.findViewById(R.id.btn_password_save));
		waitFor("the change", pwd::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// logged out, the new password logs in and the old one no longer does
		click(main.findViewById(R.id.set_login_btn));
		// Logging out is confirmed in a dialog; the same button then opens the login screen.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.finish_btn));
		click(main.findViewById(R.id.set_login_btn));
		SetLoginActivity login = Robolectric.buildActivity(SetLoginActivity.class, nextStarted(main)).setup().get();
		type(login, R.id.edt_login_email, user.email);
		type(login, R.id.edt_login_pwd, "secret1");
		click(login.findViewById(R.id.btn_login_login));
		waitForToast("密码错误");
		type(login, R.id.edt_login_pwd, "newpass2");
		click(login.findViewById(R.id.btn_login_login));
		waitFor("the login", login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordChecksAreShownAndNothingIsSent() {
		Store.User user = loggedIn("查密码");
		SetPwdActivity pwd = setting(startApp(), R.id.set_pwd_han, SetPwdActivity.class);
		// Each row is old password, new password and expected toast: empty fields, lengths outside
		// 6 to 16 (five and seventeen characters), Chinese characters, and a new password equal to
		// the old.
		String[][] cases = {
				{ "", "newpass2", "请输入原密码" },
				{ "secret1", "", "请输入新密码" },
				{ "short", "newpass2", "原密码长度为6-16位" },
				{ "secret1", "12345678901234567", "新密码长度为6-16位" },
				{ "密码secret", "newpass2", "原密码不能包含中文" },
				{ "secret1", "新密码secret", "新密码不能包含中文" },
				{ "secret1", "secret1", "新密码不能与原密码相同" } };
		for (String[] c : cases) {
			type(pwd, R.id.edt_user_oldpwd, c[0]);
			type(pwd, R.id.edt_user_newpwd, c[1]);
			click(pwd.findViewById(R.id.btn_password_save));
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertTrue(pwd.findViewById(R.id.btn_password_save).isEnabled());
		}
		// No case reached the server: the stored password is unchanged.
		assertEquals("secret1", user.password);
	}

	@Test
	public void emailNoticesTurnOffAndOn() {
		Store.User user = loggedIn("邮件");
		MainTabActivity main = startApp();
		SetUserActivity set = setting(main, R.id.set_user_han, SetUserActivity.class);
		CheckBox box = (CheckBox) set.findViewById(R.id.cb_email);
		waitFor("the setting loaded", box::isEnabled);
		// Notices start on, and the screen shows the user's e-mail.
		assertTrue(box.isChecked());
		assertEquals(user.email, text(set, R.id.edt_bang_email));

		click(box);
		waitForToast("设置更新成功");
		// Both the store and the saved preferences are now off.
		assertFalse(user.receiveMail);
		assertFalse(PreferenceBiz.getInstance().getPreferences().isReceiveMail());

		// Cleared so that the toast already shown cannot satisfy the second wait.
		ShadowToast.reset();
		click(box);
		waitForToast("设置更新成功");
		assertTrue(user.receiveMail);

		// opened again, the screen shows the server's setting
		user.receiveMail = false;
		SetUserActivity again = setting(main, R.id.set_user_han, SetUserActivity.class);
		CheckBox box2 = (CheckBox) again.findViewById(R.id.cb_email);
		waitFor("the setting loaded", box2::isEnabled);
		assertFalse(box2.isChecked());
		assertFalse(user.receiveMail);
	}

	@Test
	public void feedbackIsCheckedKeptAsADraftAndSent() {
		Store.User user = loggedIn("反馈");
		MainTabActivity main = startApp();
		SetFeedbackActivity fb = setting(main, R.id.set_feedback_han, SetFeedbackActivity.class);
		View send = fb.findViewById(R.id.feedback_btn);
		click(send);
		assertEquals("请输入建议", ShadowToast.getTextOfLatestToast());
		StringBuilder tooLong = new StringBuilder();
		// 201 characters, one past the 200 allowed.
		for (int i = 0; i < 201; i++)
			tooLong.append('好');
		type(fb, R.id.edt_feedback, tooLong.toString());
		click(send);
		assertEquals("最多200个中文字哦~", ShadowToast.getTextOfLatestToast());

		// Back keeps the text; the screen opened again shows it
		String words = "希望能按城市筛选 " + user.id;
		type(fb, R.id.edt_feedback, words);
		// Back with text keeps it as a draft, which the next feedback screen fills in.
		fb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(fb.isFinishing());
		SetFeedbackActivity again = setting(main, R.id.set_feedback_han, SetFeedbackActivity.class);
		assertEquals(words, text(again, R.id.edt_feedback));

		click(again.findViewById(R.id.feedback_btn));
		waitFor("the feedback sent", again::isFinishing);
		assertEquals("谢谢您的建议 :)", ShadowToast.getTextOfLatestToast());
		List<Store.Feedback> all = server.store().feedback();
		Store.Feedback last = all.get(all.size() - 1);
		assertEquals(user.id, last.userId);
		// The stored feedback ends with the label and the words, and the draft is emptied once
		// sent.
		assertTrue(last.content.endsWith("反馈内容: " + words));
		assertEquals("", PreferenceBiz.getInstance().getbackContext());
	}
}
