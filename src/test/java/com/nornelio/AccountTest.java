/*
 * Robolectric tests that drive the real account screens against a local server whose Store seeds
 * and records users. Each test starts the app with startApp, moves between screens by clicking
 * views and opening the next started intent, and waits with waitFor or waitForToast for background
 * work to finish. Several tests call startApp again at the end to check that the login state was
 * saved by PreferenceBiz and not only held in GlobalContext.
 */
package com.nornelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.server.Store;
import com.nornelio.ui.CityShop;
import com.nornelio.ui.MainTabActivity;
import com.nornelio.ui.SetLoginActivity;
import com.nornelio.ui.SetPerpeoActivity;
import com.nornelio.ui.SetRegisterActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** J2 log in, J3 register, J6 log out, J46 edit the profile, and the main tabs' logged-in state. */
public class AccountTest extends AppTestBase {

	private static int n;

	/** Back on the main tabs after a screen over them closes: they pause and resume. */
	private static void backTo(Activity main) {
		Instrumentation i = ShadowInstrumentation.getInstrumentation();
		i.callActivityOnPause(main);
		i.callActivityOnResume(main);
		waitFor("the resume", () -> true);
	}

	private static SetPerpeoActivity profileScreen(MainTabActivity main) {
		click(main.findViewById(R.id.btn_set));
		click(main.findViewById(R.id.set_perpeo_han));
		SetPerpeoActivity p = open(SetPerpeoActivity.class, nextStarted(main));
		// An enabled save button is taken as the sign that the form has finished loading the user.
		waitFor("the profile form", () -> p.findViewById(R.id.save_user_info).isEnabled());
		return p;
	}

	@Test
	public void logInShowsTheUserInTheTabsAndSurvivesARestart() {
		String email = "login" + (++n) + "@example.com";
		server.store().addUser(email, "登录者" + n, "secret1");
		MainTabActivity main = startApp();
		assertFalse(loggedInTabs(main));

		SetLoginActivity login = loginScreen(main);
		type(login, R.id.edt_login_email, email);
		type(login, R.id.edt_login_pwd, "secret1");
		click(login.findViewById(R.id.btn_login_login));
		// A successful login finishes the login screen; a refused one keeps it open, as the next
		// test asserts.
		waitFor("the login", login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(loggedInTabs(main));
		backTo(main);
		click(main.findViewById(R.id.btn_me));
		waitFor("the user on the Me tab", () -> texts(main.findViewById(R.id.fragme)).contains("登录者" + n));
		assertEquals("注销", text(main, R.id.set_login_btn));
		// login answers id and token only: the user's own profile is fetched and saved
		waitFor("the saved user", () -> ("登录者" + n).equals(PreferenceBiz.getInstance().getPreferences().getNickName()));

		// A fresh startApp reads the state back from preferences, so this checks that the login
		// survives a restart.
		assertTrue(loggedInTabs(startApp()));
	}

	@Test
	public void wrongPasswordAndTakenEmailAreRefused() {
		String email = "refused" + (++n) + "@example.com";
		server.store().addUser(email, "拒绝" + n, "secret1");
		MainTabActivity main = startApp();
		SetLoginActivity login = loginScreen(main);
		type(login, R.id.edt_login_email, email);
		type(login, R.id.edt_login_pwd, "secret2");
		click(login.findViewById(R.id.btn_login_login));
		waitForToast("密码错误");
		assertFalse(login.isFinishing());

		// The right title button of the login screen opens registration.
		click(login.findViewById(R.id.title_icon_right));
		SetRegisterActivity register = open(SetRegisterActivity.class, nextStarted(login));
		type(register, R.id.edt_register_email, email);
		type(register, R.id.edt_register_name, "另一个" + n);
		type(register, R.id.edt_register_pwd, "secret1");
		click(register.findViewById(R.id.registerBtn));
		// The server refuses the already registered email, and the screen stays open.
		waitForToast("邮箱已存在");
		assertFalse(register.isFinishing());
		assertFalse(loggedInTabs(main));
	}

	@Test
	public void registerLogsInAndOpensTheProfile() {
		String email = "new" + (++n) + "@example.com";
		MainTabActivity main = startApp();
		SetLoginActivity login = loginScreen(main);
		click(login.findViewById(R.id.title_icon_right));
		SetRegisterActivity register = open(SetRegisterActivity.class, nextStarted(login));
		type(register, R.id.edt_register_email, email);
		type(register, R.id.edt_register_name, "新人" + n);
		type(register, R.id.edt_register_pwd, "secret1");
		click(register.findViewById(R.id.registerBtn));

		// Registration opens the profile form straight away instead of returning to the tabs.
		SetPerpeoActivity profile = open(SetPerpeoActivity.class, nextStarted(register));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(loggedInTabs(main));
		waitFor("the profile form", () -> profile.findViewById(R.id.save_user_info).isEnabled());
		assertEquals("新人" + n, text(profile, R.id.edt_user_name));
		// the new user's profile is saved for the next start
		waitFor("the saved user", () -> ("新人" + n).equals(PreferenceBiz.getInstance().getPreferences().getNickName()));
		assertTrue(loggedInTabs(startApp()));
	}

	@Test
	public void logOutReturnsTheTabsToTheLoggedOutState() {
		loggedIn("退出者");
		MainTabActivity main = startApp();
		assertTrue(loggedInTabs(main));
		click(main.findViewById(R.id.btn_set));
		Button button = (Button) main.findViewById(R.id.set_login_btn);
		assertEquals("注销", button.getText().toString());
		click(button);
		// Logging out asks for confirmation in a dialog, and finish_btn confirms it.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.finish_btn));
		assertEquals("登录", button.getText().toString());
		assertFalse(loggedInTabs(main));
		click(main.findViewById(R.id.btn_me));
		// With the token cleared, the Me tab now sends the user to the login screen, as
		// MainTabActivity.onClick does for every login-only button.
		assertEquals(SetLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		assertFalse(loggedInTabs(startApp()));
	}

	@Test
	public void editProfileWithBirthdaySignAndCity() {
		Store.User user = loggedIn("改资料");
		user.introduction = "爱吃辣\n不吃香菜";
		SetPerpeoActivity p = profileScreen(startApp());
		type(p, R.id.edt_user_name, "改好了");
		click(p.findViewById(R.id.edt_use_girl));

		click(p.findViewById(R.id.set_day));
		Dialog years = ShadowDialog.getLatestDialog();
		((DatePicker) years.findViewById(R.id.datePicker)).updateDate(1985, 2, 25);
		click(years.findViewById(R.id.open_data));
		assertEquals("1985-03-25", text(p, R.id.set_day));
		assertEquals("白羊座", text(p, R.id.set_conste));
		click(p.findViewById(R.id.set_conste));
		// Picking a sign by hand overrides the one derived from the date, and it is stored as
		// "leo".
		click(ShadowDialog.getLatestDialog().findViewById(R.id.leo));
		assertEquals("狮子座", text(p, R.id.set_conste));

		click(p.findViewById(R.id.edt_user_city));
		Intent toCities = nextStarted(p);
		CityShop cities = open(CityShop.class, toCities);
		type(cities, R.id.shopQuery, "成都");
		ListView list = (ListView) cities.findViewById(R.id.shopgroud);
		// The search text 成都 must match exactly one city.
		waitFor("the cities found", () -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		assertTrue(cities.isFinishing());
		// Robolectric does not deliver activity results by itself, so the city screen's result is
		// passed back to the form by hand.
		shadowOf(p).receiveResult(toCities, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("四川 成都", text(p, R.id.edt_user_city));

		click(p.findViewById(R.id.save_user_info));
		waitFor("the save", p::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The Store records gender as "f", the birthday with a midnight time, and the city as id
		// 510100 with the text "四川 成都"; the two-line introduction must arrive unchanged.
		assertEquals("改好了", user.nickName);
		assertEquals("爱吃辣\n不吃香菜", user.introduction);
		assertEquals("f", user.gender);
		assertEquals("1985-03-25 00:00:00", user.birthday);
		assertEquals("leo", user.constellation);
		assertEquals(510100, user.cityId);
		assertEquals("四川 成都", user.city);
	}

	@Test
	public void aGatewayPageInsteadOfTheServersAnswerIsAConnectionFailure() throws IOException {
		MainTabActivity main = startApp();
		// Port 0 lets the system choose a free port, read back later from getAddress.
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", x -> {
			byte[] page = "<html>请先登录无线网络</html>".getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		gateway.start();
		// Points the app at the gateway, which answers 200 with HTML instead of JSON; the app must
		// report this as a connection failure rather than as a server reply.
		System.setProperty("api.server", "http://127.0.0.1:" + gateway.getAddress().getPort());
		try {
			SetLoginActivity login = loginScreen(main);
			type(login, R.id.edt_login_email, "gateway@example.com");
			type(login, R.id.edt_login_pwd, "secret1");
			click(login.findViewById(R.id.btn_login_login));
			waitForToast("网络连接失败，请检查网络");
			assertFalse(login.isFinishing());
		} finally {
			// Stopping with a delay of 0 closes the gateway at once, even when an assertion has
			// failed.
			gateway.stop(0);
		}
	}

	@Test
	public void anExpiredTokenReturnsTheTabsToTheLoggedOutState() {
		loggedIn("过期者");
		MainTabActivity main = startApp();
		SetPerpeoActivity p = profileScreen(main);
		// Only the in-memory token changes, so the server rejects the save as an expired login.
		GlobalContext.user.setToKen("expired");
		click(p.findViewById(R.id.save_user_info));
		waitFor("the logged-out tabs", () -> !loggedInTabs(main));
		// Besides the tabs, the saved preferences must lose the token so that the next start is
		// logged out.
		assertEquals("", PreferenceBiz.getInstance().getPreferences().getToKen());
	}

	@Test
	public void inputChecksOfEachDaoAreShown() {
		loggedIn("检查者");
		MainTabActivity main = startApp();
		SetPerpeoActivity p = profileScreen(main);
		// 201 Chinese characters is one more than the limit of 200 named in the message.
		StringBuilder intro = new StringBuilder();
		for (int i = 0; i < 201; i++)
			intro.append('字');
		type(p, R.id.edt_user_introd, intro.toString());
		click(p.findViewById(R.id.save_user_info));
		waitForToast("介绍的内容不能超过400个字符或200个中文字");
		// the form stays open for a correction
		assertTrue(p.findViewById(R.id.save_user_info).isEnabled());

		// These screens are built directly instead of through the tabs, since only the toast from
		// their input check is asserted.
		SetLoginActivity login = Robolectric.buildActivity(SetLoginActivity.class).setup().get();
		type(login, R.id.edt_login_email, "check@example.com");
		type(login, R.id.edt_login_pwd, "密码secret");
		click(login.findViewById(R.id.btn_login_login));
		waitForToast("密码不能包含中文");

		SetRegisterActivity register = Robolectric.buildActivity(SetRegisterActivity.class).setup().get();
		type(register, R.id.edt_register_email, "check@example.com");
		// Both the space and "!" are outside the characters the message allows.
		type(register, R.id.edt_register_name, "坏 名字!");
		type(register, R.id.edt_register_pwd, "secret1");
		click(register.findViewById(R.id.registerBtn));
		waitForToast("昵称只能包含中英文、数字和下划线");
	}
}
