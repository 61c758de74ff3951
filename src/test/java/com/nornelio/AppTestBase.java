/*
 * Runs the app under Robolectric against a local API server and drives its screens the way a user
 * would. Before each test, startServer starts the shared server once with port 0 and sets the
 * api.server system property to its URL so the app's requests reach it. The other helpers build
 * activities from the intents the app starts, click views and poll with waitFor. waitFor idles the
 * main looper between checks so callbacks posted by background work can run. The static server and
 * user counter outlive each test in a sandbox, so tests add distinct data instead of assuming an
 * empty store.
 */
package com.nornelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nornelio.biz.PreferenceBiz;
import com.nornelio.entity.User;
import com.nornelio.server.ApiServer;
import com.nornelio.server.Store;
import com.nornelio.ui.IndexActivity;
import com.nornelio.ui.MainTabActivity;
import com.nornelio.ui.SetLoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The API server, started once per sandbox (each graphics mode has its own), with api.server
 * pointing the app at it before each test; helpers that drive the app's screens and wait for
 * its background threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Null until the first test of a sandbox runs; after that, its store keeps every user and food
	 * that earlier tests added.
	 */
	protected static ApiServer server;

	@Before
	public void startServer() {
		if (server == null)
			server = ApiServer.start(0);
		System.setProperty("api.server", server.baseUrl());
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is 10,000 ms from the call, and the condition is checked before any sleep,
		// so a condition that already holds returns at once.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs the messages that background threads posted to the main thread, such as
			// load results, before the condition reads the views.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// This is checked only after the condition, so a condition that comes true on the last
			// pass still passes.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The activity that the given one started, once it has started one. */
	protected static Intent nextStarted(Activity from) {
		// Peeking leaves the intent queued; the get below removes it, so the next call waits for a
		// newer one.
		waitFor("a new screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** The app as Android starts it: the launcher, its update check, then the main tabs. */
	protected static MainTabActivity startApp() {
		// Robolectric does not launch started activities, so the intent the launcher starts is
		// built by hand into the main tabs screen.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Intent main = nextStarted(index);
		return Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
	}

	/**
	 * Numbers the generated emails so that each call makes a distinct account: the first call
	 * makes user1, the second user2.
	 */
	private static int users;

	/** A new user on the server, logged in as LoginDao leaves it (the saved user) before the app starts. */
	protected static Store.User loggedIn(String nickName) {
		// The saved token comes from the server's store, so the app's later requests are accepted
		// for this account.
		Store.User u = server.store().addUser("user" + (++users) + "@example.com", nickName, "secret1");
		User user = new User();
		user.setUserId(u.id);
		user.setEmail(u.email);
		user.setToKen(server.store().newToken(u.id));
		user.setNickName(nickName);
		// The context is set before saving because the singleton writes through it.
		PreferenceBiz prefs = PreferenceBiz.getInstance();
		prefs.setContext(RuntimeEnvironment.getApplication());
		prefs.Save(user);
		return u;
	}

	/** Waits out OnclickUtil's guard (a second click within 500 ms is dropped), clicks, idles. */
	protected static void click(View v) {
		pause();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void pause() {
		try {
			// 550 ms is just over the 500 ms guard, so the click after it is not dropped.
			Thread.sleep(550);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void waitForToast(String text) {
		waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The started screen, which must be of that class. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Fails with both class names when the intent targets another screen, instead of building
		// the wrong one.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The home tab's following tab shows only to a logged-in user. */
	protected static boolean loggedInTabs(MainTabActivity main) {
		return main.findViewById(R.id.btn_atten).getVisibility() == View.VISIBLE;
	}

	/** The login screen as a logged-out user reaches it: the settings tab's login button. */
	protected static SetLoginActivity loginScreen(MainTabActivity main) {
		click(main.findViewById(R.id.btn_set));
		click(main.findViewById(R.id.set_login_btn));
		return open(SetLoginActivity.class, nextStarted(main));
	}

	/** Every text shown under the view, one per line. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden view ends the walk for its whole subtree, so only what shows is collected.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are skipped, so a label and a count produce "label\n1\n" with no blank
		// lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}
